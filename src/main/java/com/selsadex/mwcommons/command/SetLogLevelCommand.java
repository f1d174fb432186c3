/*
 * Shell command that sets a java.util.logging level, either on the root logger or on each named
 * logger, and lowers their handlers' levels so records at the new level get through. It acts only
 * when Vert.x logs through the JUL delegate; with another backend it ends without writing
 * anything. The first argument is the level; every further argument is a logger name.
 */
package com.selsadex.mwcommons.command;

import io.vertx.core.cli.annotations.Description;
import io.vertx.core.cli.annotations.Name;
import io.vertx.core.cli.annotations.Summary;
import io.vertx.core.logging.JULLogDelegate;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.core.spi.logging.LogDelegate;
import io.vertx.ext.shell.command.AnnotatedCommand;
import io.vertx.ext.shell.command.CommandProcess;

import java.util.logging.Handler;
import java.util.logging.Level;

@Name("setLogLevel")
@Summary("Changes the logger level of all log handlers")
@Description("Usage: setLogLevel logLevel [logger names(multiple)] ... \n"
           + "Possible log levels are - OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL\n\n"
           + "Argumnet logLevel(log level) is mandatory argument.\n"
           + "Logger names (package name) are optional. "
           + "without these optional arguments will modify root log level.\n\n")
public class SetLogLevelCommand extends AnnotatedCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(SetLogLevelCommand.class.getName());

	@Override
	public String name() {
		return "setLogLevel";
	}

	@Override
   public void process(CommandProcess process) {
		Level level = null;
        // With no arguments there is no level to parse, so the command ends here.
        if(process.args().size() == 0) {
        	LOGGER.debug("insufficient arguments.\n");
        	process.write("insufficient arguments. use -help for help.\n");
            process.end();
            return;
         }
        LogDelegate delegate = LOGGER.getDelegate();
        if (delegate instanceof JULLogDelegate) {
        	try{
        		String expectedLogLevel = process.args().get(0);
		        // Upper-casing lets "info" parse; Level.parse also takes a number such as "800",
		        // and an unknown name throws IllegalArgumentException, which ends the command with
		        // a message.
		        level = Level.parse(expectedLogLevel.toUpperCase());
        	}catch (IllegalArgumentException e) {
            	LOGGER.error("invalid log level.\n",e);
            	process.write("invalid log level. use -help for help.\n");
                process.end();
                return;
            }
        	
        	if(process.args().size() == 1){
        		// The empty name is the root logger, so every logger that inherits its level
        		// follows it.
        		setLevel(java.util.logging.Logger.getLogger(""), level);
        	}else {
        		boolean first =true;
        		java.util.logging.Logger logger = null;
        		for(String token : process.args()) {
        			if(first){
        				first =false;
        				continue;
        			}
        			// The Vert.x logger's delegate is unwrapped to the JUL logger of that name;
        			// the cast rests on the JUL delegate check above.
        			logger = (java.util.logging.Logger)LoggerFactory.getLogger(token).getDelegate().unwrap();
        			setLevel(logger,level);
        		}	
        	}
        	
        	process.write("Log level changed to "+ level.getName() + "\n");
        	LOGGER.info("Log level changed to {0} \n", level.getName());
        }
      process.end();
   }
	
    private static void setLevel(java.util.logging.Logger pLogger, Level pLevel) {
        Handler[] handlers = pLogger.getHandlers();
        Level cLevel = null;
        // A logger with no handlers of its own is given the root handlers, lowered the same way,
        // so its records pass at the new level; it then stops passing them on to the parent
        // handlers, or the root handlers would publish each record twice.
        if (handlers == null || handlers.length == 0) {
            handlers = java.util.logging.Logger.getLogger("").getHandlers();
            pLogger.setUseParentHandlers(false);
            
            for (Handler h : handlers) {
                cLevel = h.getLevel();
                // A higher intValue is stricter (INFO 800 > FINE 500), so for FINE a handler at
                // INFO is lowered to FINE, while one already at ALL stays.
                if (cLevel.intValue() > pLevel.intValue()) {
                    h.setLevel(pLevel);
                }
                pLogger.addHandler(h);
            }
        } else {
            for (Handler h : handlers) {
                cLevel = h.getLevel();
                if (cLevel.intValue() > pLevel.intValue()) {
                    h.setLevel(pLevel);
                }
            }
        }
        // The logger's own level is set last and can also be raised, while handlers are only ever
        // lowered: asking for WARNING leaves INFO handlers at INFO, but the logger now drops INFO
        // records.
        pLogger.setLevel(pLevel);
    }
}
