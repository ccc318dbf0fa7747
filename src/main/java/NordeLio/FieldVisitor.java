package NordeLio;

public interface FieldVisitor
{
    /**
     * Called once per column, with the scope and table that the expression belongs to.
     */
    public void applyTo(EvalScope paramHorizonContext, MapTable paramMapTable, ExprNode paramExpr, Column paramColumn);

    public void applyToWithFlags(EvalScope paramHorizonContext, MapTable paramMapTable, ExprNode paramExpr, ContextException paramContextException, boolean[] paramArrayOfBoolean);

}
