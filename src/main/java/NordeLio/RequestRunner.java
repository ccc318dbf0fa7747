package NordeLio;

/**
 * The handler an op sets on its context to be called a second time, once its first call returns:
 * the context then runs the op again with the runner in place.
 */
public class RequestRunner {
    private final RequestSource op;

    public RequestRunner(RequestSource op) {
        this.op = op;
    }

    public static boolean isRunner(Object handler) {
        return handler instanceof RequestRunner;
    }

    void run(RequestContext context) throws ContextException {
        // RequestContext.run checks the handler only once, so a runner set during this call is not
        // run again.
        op.process(context);
    }
}
