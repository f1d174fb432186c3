/*
 * Issues and checks signed JWTs with one signer and one verifier, built at class load from the
 * "SECRET" and "SESSION_TIMEOUT" entries of the "session_config" config. Verification results are
 * reduced to one of three string codes, which callers compare against the public constants.
 */
package com.selsadex.mwcommons.auth;

import com.auth0.jwt.JWTExpiredException;
import com.auth0.jwt.JWTSigner;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.JWTVerifyException;
import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

public class JWTHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(JWTHelper.class);
    public static final String SESSION_EXPIRED = "SESSION_EXPIRED";
    public static final String INVALID_TOKEN = "INVALID_TOKEN";
    public static final String SUCCESS = "SUCCESS";
    private static long SESSION_TIMEOUT;
    static JWTSigner signer = null;
    static JWTVerifier verifier = null;
    static {
        JsonObject sessionConfig = Config.getConfig("session_config");
        SESSION_TIMEOUT = sessionConfig.getLong("SESSION_TIMEOUT");
        String secret = sessionConfig.getString("SECRET");
        signer = new JWTSigner(secret);
        verifier = new JWTVerifier(secret);
    }

    public static String generateToken(JsonObject options) {
        // Times are in seconds since the epoch: with iat 1000 and a SESSION_TIMEOUT of 1800, exp
        // is 2800.
        long iat = System.currentTimeMillis() / 1000;
        long exp = iat + SESSION_TIMEOUT;
        final Map<String, Object> claims = new HashMap<>();
        claims.put("exp", exp);
        claims.put("iat", iat);
        // Option fields are added after exp and iat, so an option named "exp" or "iat" replaces
        // the computed value.
        if (options != null) {
            options.fieldNames()
                    .forEach(key -> {
                        claims.put(key, options.getValue(key));
                    });
        }
        String token = signer.sign(claims);
        return token;
    }

    public static String verifyJWT(String jwtToken) {
        try {
            // Expiry has its own catch ahead of JWTVerifyException, so an expired token maps to
            // SESSION_EXPIRED while other verification failures map to INVALID_TOKEN.
            verifier.verify(jwtToken);
            LOGGER.info("Valid JWT");
        } catch (InvalidKeyException | NoSuchAlgorithmException | IllegalStateException | SignatureException | IOException ex) {
            LOGGER.error("error while verifiyng JWT : ", ex);
            return INVALID_TOKEN;
        } catch (JWTExpiredException ex) {
            // token expired
            return SESSION_EXPIRED;
        } catch (JWTVerifyException ex) {
            return INVALID_TOKEN;
        }
        return SUCCESS;
    }

}
