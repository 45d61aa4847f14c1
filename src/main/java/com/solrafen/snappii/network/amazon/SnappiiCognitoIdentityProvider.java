package com.solrafen.snappii.network.amazon;

import com.amazonaws.auth.AWSAbstractCognitoIdentityProvider;
import com.amazonaws.regions.Regions;

import timber.log.Timber;

class SnappiiCognitoIdentityProvider extends AWSAbstractCognitoIdentityProvider {

    private final AmazonConfigurationProvider configurationProvider;

    SnappiiCognitoIdentityProvider(AmazonConfigurationProvider configurationProvider) {
        super(null, null, Regions.US_EAST_1);
        this.configurationProvider = configurationProvider;
    }


    @Override
    public String getProviderName() {
        return "Snappii";
    }

    /**
     * Requests a new Cognito identity id and token for this device
     * and stores them in this provider.
     *
     * @return the new token, or an empty string if it could not be obtained
     */
    @Override
    public String refresh() {
        Timber.d("refresh()");
        loginsMap.put(this.getProviderName(), configurationProvider.getDeviceId());
        String identityId = "", token = "";
        try {
            Identity identity = configurationProvider.getIdentity();
            identityId = identity.identityId;
            token = identity.token;
            Timber.d("refresh() " + identityId + "    " + token);

        } catch (Exception e) {
            Timber.d(e, "on getAmazonToken");
        }
        setIdentityId(identityId);
        setToken(token);
        update(identityId, token);
        return token;
    }
}
