/*
 * Carries the result of an image request: an access URL, a path and a nested StsBean. StsBean
 * holds six read-only text fields: key id, key secret, security token, endpoint, expiration and
 * bucket.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's ImgResponseBean record, as the screens read it.
 */
public class ImgResponseBean {
    private String accessUrl;
    private String path;
    /**
     * Null until filled, so check it before reading its fields.
     */
    private StsBean sts;

    public String getAccessUrl() {
        return accessUrl;
    }

    public String getPath() {
        return path;
    }

    public StsBean getSts() {
        return sts;
    }

    public static class StsBean {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        private String endpoint;
        /**
         * Expiration is kept as text; nothing here parses it or checks whether it has passed.
         */
        private String expiration;
        private String bucket;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getBucket() {
            return bucket;
        }
    }
}
