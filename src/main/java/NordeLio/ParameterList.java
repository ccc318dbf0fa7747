package NordeLio;

/**
 * The parameters a prepared request runs with, beyond the values bound in its Query; a procedure
 * call's sink for output parameters.
 */
public class ParameterList {
}
