/*
 * Holds the last STS token set from outside and returns it whenever the OSS client asks. Until one
 * is set, every request for credentials fails with a ClientException.
 */
package com.galmelix.oss.plugin.boe_aliyun_oss_plugin

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken

/**
 * Gives the OSS client the STS token that the Dart side handed to "initialize".
 */
class CmsOSSAuthCredentialsProvider : OSSFederationCredentialProvider() {

    private var token: OSSFederationToken? = null

    fun setGenerateTokenResponse(expiration: String?, accessKeyId: String?, accessKeySecret: String?, securityToken: String?) {
        // Each call replaces the whole token. Note that expiration comes first here but last in
        // the token's constructor.
        token = OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration)
    }

    override fun getFederationToken(): OSSFederationToken {
        return token ?: throw ClientException("no STS token set")
    }
}
