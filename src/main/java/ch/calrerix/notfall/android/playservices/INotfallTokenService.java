package ch.calrerix.notfall.android.playservices;

/**
 * Token operations used by the register and validation tasks.
 */
public interface INotfallTokenService {

    /**
     * Registers the FCM (Firebase Cloud Messaging) Token with  Notfall Backend
     */
    void RegisterToken();

    /**
     * retrieves the FCM and checks if a token is present
     *
     * @return true if a token could be retrieved
     */
    boolean HasToken();
}
