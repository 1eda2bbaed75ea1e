package net.fenvaro.android.xmlparser.listener;

/** Told whether the consent step of LaunchUtils.checkPrivacy was agreed to. */
public interface PrivacyAgreementListener {

    /**
     * accept is true when the user agreed, false when declined.
     */
    void onAgreementResult(boolean accept);
}
