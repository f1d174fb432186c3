/*
 * Shell command that deploys the verticle named by its first argument, giving it the configuration
 * of the context the command runs on, and writes the deployment id or the failure's stack trace
 * back to the shell.
 */
package com.selsadex.mwcommons.command;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;
import io.vertx.core.cli.annotations.Description;
import io.vertx.core.cli.annotations.Name;
import io.vertx.core.cli.annotations.Summary;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.shell.command.AnnotatedCommand;
import io.vertx.ext.shell.command.CommandProcess;

import java.io.PrintWriter;
import java.io.StringWriter;

@Name("mw-deploy-verticle")
@Summary("Custom MW verticle deployment with config options.")
@Description("Usage: mw-deploy-verticle <verticleName>.\n\n")
public class VerticleDeployCommand extends AnnotatedCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(VerticleDeployCommand.class.getName());

	@Override
	public String name() {
		return "mw-deploy-verticle";
	}

	@Override
   public void process(CommandProcess process) {
        // Without a name there is nothing to deploy.
        if(process.args().size() == 0) {
        	LOGGER.debug("insufficient arguments.\n");
        	process.write("insufficient arguments. use -help for help.\n");
            process.end();
            return;
         }
        
        String verticleName = process.args().get(0);
        
        DeploymentOptions deploymentOptions = new DeploymentOptions();
		// The verticle gets the current context's config; arguments after the name are not read.
		JsonObject config = Vertx.currentContext().config();
		deploymentOptions.setConfig(config);
		
		// Deployment is asynchronous, so the process is ended inside the callback on both paths
		// rather than after this call.
		process.vertx().deployVerticle(verticleName, deploymentOptions, ar -> {	
			if (ar.succeeded()) {
				process.write("Deployed "+ar.result() + "\n").end();
			} else {
				process.write("Could not deploy "+verticleName + "\n");
				StringWriter buffer = new StringWriter();
				PrintWriter writer = new PrintWriter(buffer);
				// The stack trace is printed into a string so the shell receives it as text.
				ar.cause().printStackTrace(writer);
				process.write(buffer.toString()).end();
			} 
	   });
   }

}
