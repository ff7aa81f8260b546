// Stand-in for Tencent AAI's credential provider: gives the secret key.
package com.tencent.aai.auth;

public abstract class AbsCredentialProvider {
    public abstract String getSecretKey();
}
