// Stand-in for Tencent AAI's server error; with no server here, none is ever raised.
package com.tencent.aai.exception;

public class ServerException extends Exception {
}
