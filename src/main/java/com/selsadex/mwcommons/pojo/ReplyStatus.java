/*
 * Fixed set of reply statuses, each pairing an HTTP status code with a short application code and
 * a default message. The constructor is private, so the only instances are the static constants
 * and the copies made by setStatusMessage. Those copies swap in a custom message while keeping
 * both codes.
 */
package com.selsadex.mwcommons.pojo;

public class ReplyStatus {

  /**
   * Several constants share one HTTP code, such as 400 for BR, ISDE and IVDE, so callers must
   * compare statusCode to tell them apart.
   */
  private final int httpStatusCode;  
	
  private final String statusCode;
  
  /**
   * Final, as the constants are shared static instances; setStatusMessage returns a copy.
   */
  private final String statusMessage;

  private ReplyStatus(int httpStatusCode, String statusCode, String statusMessage) {
    super();
    this.httpStatusCode = httpStatusCode;
    this.statusCode = statusCode;
    this.statusMessage = statusMessage;
  }

  public static final ReplyStatus SCS = new ReplyStatus(200, "SCS", "Success");
  
  /**
   * Sent with HTTP 200 rather than 204, and with the code "NC" rather than the constant's name.
   */
  public static final ReplyStatus NO_CONTENT = new ReplyStatus(200, "NC", "No Content");
  
  public static final ReplyStatus CRT = new ReplyStatus(201, "CRT", "Created");
  
  public static final ReplyStatus UPT = new ReplyStatus(201, "UPT", "Updated");
  
  public static final ReplyStatus PC = new ReplyStatus(206, "PC", "Partial Content");
  
  public static final ReplyStatus BR = new ReplyStatus(400, "BR", "Bad Request");
  
  public static final ReplyStatus ISDE = new ReplyStatus(400, "ISDE", "Insufficient Data");

  public static final ReplyStatus IVDE = new ReplyStatus(400, "IVDE", "Invalid Data");
  
  public static final ReplyStatus UNATH = new ReplyStatus(401, "UNATH", "Unauthorized");
  
  public static final ReplyStatus NF = new ReplyStatus(404, "NF", "Not Found");
    
  public static final ReplyStatus UE = new ReplyStatus(422, "UE", "Unprocessable Entity");
  
  public static final ReplyStatus LOGIN_TIMEOUT = new ReplyStatus(440, "LOGIN_TIMEOUT", "Login Timeout");
  
  public static final ReplyStatus ISE = new ReplyStatus(500, "ISE", "Internal Server Error");

  public static final ReplyStatus NOT_IMPLEMENTED = new ReplyStatus(501, "NI", "Not Implemented");

  public String getStatusMessage() {
    return statusMessage;
  }

  /**
   * Returns a copy of this status with the given message, for one reply; the constant is unchanged.
   */
  public ReplyStatus setStatusMessage(String statusMessage) {
    // Example: NF.setStatusMessage("User missing") yields 404, code "NF", message "User missing".
    return new ReplyStatus(httpStatusCode, statusCode, statusMessage);
  }

  public int getHttpStatusCode() {
    return httpStatusCode;
  }
  
  public String getStatusCode() {
    return statusCode;
  }

}
