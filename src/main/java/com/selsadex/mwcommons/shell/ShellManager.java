/*
 * Starts a Vert.x SSH shell service whose logins are checked by Shiro against a properties file,
 * and reports the outcome through the caller's future. Host, port and properties file path come
 * from shellConfig, and the key pair is loaded from a keystore file.
 */
package com.selsadex.mwcommons.shell;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.core.net.JksOptions;
import io.vertx.ext.auth.shiro.ShiroAuthOptions;
import io.vertx.ext.auth.shiro.ShiroAuthRealmType;
import io.vertx.ext.shell.ShellService;
import io.vertx.ext.shell.ShellServiceOptions;
import io.vertx.ext.shell.term.SSHTermOptions;

public class ShellManager {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(ShellManager.class);
  
  public static void startShell(JsonObject shellConfig, Vertx vertx, Future<?> future) {
    // shellConfig must hold "local_ip", "local_port" and "properties_path". A missing port unboxes
    // null into setPort and throws before the service starts.
    ShellService service = ShellService.create(vertx, new ShellServiceOptions().setSSHOptions(
      new SSHTermOptions()
        .setHost(shellConfig.getString("local_ip"))
        .setPort(shellConfig.getInteger("local_port"))
        .setKeyPairOptions(new JksOptions().setPath("mwkeystore.jks").setPassword("KEYSTORE_PASSWORD"))
        .setAuthOptions(new ShiroAuthOptions()
          .setType(ShiroAuthRealmType.PROPERTIES)
          .setConfig(new JsonObject()
            .put("properties_path", shellConfig.getString("properties_path")))
)));
    // startShell returns before the SSH server is listening, so callers should wait on the future,
    // which completes or fails once start finishes.
    service.start(ar -> {
      if (ar.succeeded()) {
        LOGGER.info("Shell Started at port - "+shellConfig.getInteger("local_port"));
        future.complete();
      } else {
        LOGGER.error("Shell failed.", ar.cause());
        future.fail(ar.cause());
      }
    });
  }
}
