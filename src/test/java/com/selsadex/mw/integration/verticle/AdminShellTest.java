/*
 * Starts MainVerticle from conf/config.json with its dev ports moved to 18400 and 18401. It then
 * logs in to the admin shell over SSH and checks the text each command prints. If no
 * mwkeystore.jks exists in the working directory, keytool first generates one with an EC key pair.
 * Each command goes through type, which clears the captured output, writes the line and polls
 * until the expected text appears. Vert.x and the SSH client are stopped in finally, even when an
 * assertion fails.
 */
package com.selsadex.mw.integration.verticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.junit.Test;

/**
 * The admin shell as its users run it: the start verticle brings it up, an SSH client logs in with
 * the shipped user and types the two commands.
 */
public class AdminShellTest {

	@Test
	public void shellCommandsAnswerOverSsh() throws Exception {
		// The keystore is only made when absent, so later runs reuse it; waitFor keeps the
		// deployment below from starting before keytool has exited.
		if (!new File("mwkeystore.jks").exists()) {
			new ProcessBuilder("keytool", "-genkeypair", "-alias", "mw", "-keyalg", "EC", "-groupname", "secp256r1",
					"-dname", "CN=localhost", "-keystore", "mwkeystore.jks", "-storetype", "JKS",
					"-storepass", "KEYSTORE_PASSWORD", "-keypass", "KEYSTORE_PASSWORD").inheritIO().start().waitFor();
		}
		JsonObject config = new JsonObject(new String(Files.readAllBytes(Paths.get("conf/config.json"))));
		// Only the parsed copy changes; the config file on disk keeps its ports.
		config.getJsonObject("dev").getJsonObject("ports").put("integration_server_port", 18400);
		config.getJsonObject("dev").getJsonObject("shell_config").put("local_port", 18401);
		Vertx vertx = Vertx.vertx();
		CompletableFuture<String> started = new CompletableFuture<>();
		// The result is turned into a string so a failed deployment shows its cause in the
		// assertEquals message; a deployment that never answers makes get throw a TimeoutException
		// after 30 seconds.
		vertx.deployVerticle(MainVerticle.class.getName(), new DeploymentOptions().setConfig(config),
				ar -> started.complete(ar.succeeded() ? "ok" : ar.cause().toString()));
		assertEquals("ok", started.get(30, TimeUnit.SECONDS));

		SshClient client = SshClient.setUpDefaultClient();
		client.start();
		// Each verify waits up to 10 seconds and throws if connecting, authenticating or opening
		// the channel fails or times out.
		try (ClientSession session = client.connect("admin", "localhost", 18401).verify(10000).getSession()) {
			session.addPasswordIdentity("admin");
			session.auth().verify(10000);
			ChannelShell channel = session.createShellChannel();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			channel.setOut(out);
			// Stdout and stderr share one buffer, so an expected message is found whichever stream
			// the shell prints it on.
			channel.setErr(out);
			channel.open().verify(10000);
			// Bytes written to this stream reach the shell as typed input.
			OutputStream in = channel.getInvertedIn();

			type(in, out, "setLogLevel FINE", "Log level changed to FINE");
			// Reading the root logger's level proves the command changed logging, not just that it
			// printed the message.
			assertEquals(Level.FINE, java.util.logging.Logger.getLogger("").getLevel());
			type(in, out, "setLogLevel", "insufficient arguments");
			type(in, out, "mw-deploy-verticle " + IntegrationVerticle.class.getName(), "Deployed ");
			// A class name that cannot be loaded must give the error text rather than a
			// deployment.
			type(in, out, "mw-deploy-verticle no.such.Verticle", "Could not deploy no.such.Verticle");
		} finally {
			client.stop();
			vertx.close();
		}
	}

	/**
	 * The output is reset before each command, so text left from the previous command cannot
	 * satisfy the match. Expected is matched as a substring, polled every 100 ms for up to 15
	 * seconds, and the failure message shows the command and all output seen.
	 */
	private static void type(OutputStream in, ByteArrayOutputStream out, String command, String expected)
			throws Exception {
		out.reset();
		in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
		long deadline = System.currentTimeMillis() + 15000;
		while (!out.toString("UTF-8").contains(expected) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertTrue(command + " answered: " + out.toString("UTF-8"), out.toString("UTF-8").contains(expected));
	}
}
