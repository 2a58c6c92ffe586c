package com.elrotro.mgarden.config;

import com.elrotro.mgarden.utils.netutils.NetClient;

/**
 * The legal pages the agreement dialog links to, served under the server's base URL.
 */
public class LegalUrls {
    public static String userAgreementUrl = NetClient.getBaseUrl() + "legal/user_agreement.html";
    public static String privacyPolicyUrl = NetClient.getBaseUrl() + "legal/privacy_policy.html";
    public static String thirdPartyInfoUrl = NetClient.getBaseUrl() + "legal/third_party_info.html";
    public static String childPrivacyUrl = NetClient.getBaseUrl() + "legal/child_privacy.html";
}
