/*
 * Builds up to two Register objects from the optional "RegisterFirst" and "Register" children. An
 * absent child leaves its getter returning null.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

public class Alerts {

  private Register registerFirst;
  private Register register;

  /**
   * The helper is handed to Register unchanged; this class does no null check of its own.
   */
  public Alerts(final JsonNode alertsNode, final I18NHelper i18Helper) {
    JsonNode registerFirstNode = alertsNode.get("RegisterFirst");
    if (registerFirstNode != null) {
      registerFirst = new Register(registerFirstNode, i18Helper);
    }

    JsonNode registerNode = alertsNode.get("Register");
    if (registerNode != null) {
      register = new Register(registerNode, i18Helper);
    }
  }

  public Register getRegisterFirst() {
    return registerFirst;
  }

  public Register getRegister() {
    return register;
  }
}
