/*
 * Callback contract that applies an expression to a row, given either a target column or an error
 * with flags.
 */
package NordeLio;

public interface FieldVisitor
{
    public void applyTo(EvalContext context, MapTable row, Expression expression, TableColumn column);

    public void applyToWithFlags(EvalContext context, MapTable row, Expression expression, ContextException error, boolean[] flags);

}
