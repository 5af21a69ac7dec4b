/*
 * Parses five color strings from JSON into packed ARGB ints with Color.parseColor, and parcels
 * them as a fixed sequence of five ints. The private Parcel constructor must read the ints in the
 * same order writeToParcel writes them.
 */
package ch.calrerix.notfall.android.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

public class ColorScheme implements Parcelable {

  private int colorBgDark;

  private int colorBgLight;

  private int colorBgNotfall;

  private int colorFontDark;

  private int colorFontLight;

  public ColorScheme(final JsonNode colorSchemeNode) {
    // parseColor accepts "#RRGGBB" or "#AARRGGBB" (a six-digit value gets full alpha, so "#FF0000"
    // becomes 0xFFFF0000) and throws IllegalArgumentException on text it cannot parse.
    colorBgDark = Color.parseColor(colorSchemeNode.get("ColorBackgroundDark").textValue());
    colorBgLight = Color.parseColor(colorSchemeNode.get("ColorBackgroundLight").textValue());
    colorBgNotfall = Color.parseColor(colorSchemeNode.get("ColorBackgroundNotfall").textValue());
    colorFontDark = Color.parseColor(colorSchemeNode.get("ColorFontDark").textValue());
    colorFontLight = Color.parseColor(colorSchemeNode.get("ColorFontLight").textValue());
  }

  /**
   * Reads background dark, light, "Notfall", then font dark and light; writeToParcel must keep
   * this same order.
   */
  private ColorScheme(final Parcel in) {
    colorBgDark = in.readInt();
    colorBgLight = in.readInt();
    colorBgNotfall = in.readInt();
    colorFontDark = in.readInt();
    colorFontLight = in.readInt();
  }

  @Override
  public int describeContents() {
    // Returns 0 because only plain ints are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(colorBgDark);
    dest.writeInt(colorBgLight);
    dest.writeInt(colorBgNotfall);
    dest.writeInt(colorFontDark);
    dest.writeInt(colorFontLight);
  }

  /**
   * Android calls this to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<ColorScheme> CREATOR = new Parcelable.Creator<ColorScheme>() {
    public ColorScheme createFromParcel(Parcel in) {
      return new ColorScheme(in);
    }

    public ColorScheme[] newArray(int size) {
      return new ColorScheme[size];
    }
  };


  /**
   * The getters return ready ARGB ints that can be passed straight to Android color setters.
   */
  public int getColorBgDark() {
    return colorBgDark;
  }

  public int getColorBgLight() {
    return colorBgLight;
  }

  public int getColorBgNotfall() {
    return colorBgNotfall;
  }

  public int getColorFontDark() {
    return colorFontDark;
  }

  public int getColorFontLight() {
    return colorFontLight;
  }
}
