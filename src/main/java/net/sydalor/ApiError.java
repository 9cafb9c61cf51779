/*
 * Wraps a failed API call as an exception classified by ErrorKind and HttpStatus, keeping the
 * numeric HTTP code and, when the server sent one, the parsed ErrorBody.
 */
package net.sydalor;

import com.google.gson.Gson;
import di.AppComponent;
import retrofit2.HttpException;
import retrofit2.Response;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ApiError extends Exception {

    /**
     * Field initializers run before constructor bodies, so gson is ready when the constructors
     * parse error bodies.
     */
    public final Gson gson = AppComponent.getInstance().getGson();
    public final ErrorKind kind;
    public final HttpStatus status;
    public final int code;
    public final Throwable cause;
    public ErrorBody errorBody;

    public ApiError(final Throwable exception) {
        this.cause = exception;
        // An unknown host, a timeout and a refused connection count as network errors with no
        // status, so code is -1.
        if (exception instanceof UnknownHostException ||
                exception instanceof SocketTimeoutException ||
                exception instanceof ConnectException) {
            kind = ErrorKind.NETWORK_ERROR;
            status = HttpStatus.UNKNOWN;
            code = -1;
        } else if (exception instanceof HttpException) {
            final HttpException httpException = (HttpException) exception;
            kind = ErrorKind.HTTP_ERROR;
            status = HttpStatus.fromCode(httpException.code());
            code = httpException.code();
            try {
                // Any failure reading or parsing the body is printed and leaves errorBody null, so
                // callers must handle a null getErrorBody.
                errorBody = gson.fromJson(httpException.response().errorBody().string(),
                        ErrorBody.class);
            } catch (final Exception exc) {
                exc.printStackTrace();
            }
        } else {
            kind = ErrorKind.UNKNOWN;
            status = HttpStatus.UNKNOWN;
            code = -1;
        }
    }

    /**
     * Builds an HTTP error straight from a Response; cause stays null because no throwable is
     * involved.
     */
    public ApiError(final Response response) {
        this.cause = null;
        kind = ErrorKind.HTTP_ERROR;
        status = HttpStatus.fromCode(response.code());
        code = response.code();
        try {
            errorBody = gson.fromJson(response.errorBody().string(), ErrorBody.class);
        } catch (final Exception exc) {
            exc.printStackTrace();
        }
    }

    public ErrorBody getErrorBody() {
        return errorBody;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public Throwable getCause() {
        return cause;
    }
}
