package NordeLio;

public interface FieldVisitor
{
    /**
     * Called once per column, with the scope and table that the expression belongs to.
     */
    public void applyTo(EvalContext paramHorizonContext, MapTable paramMapTable, Expression paramExpr, TableColumn paramColumn);

    public void applyToWithFlags(EvalContext paramHorizonContext, MapTable paramMapTable, Expression paramExpr, ContextException paramContextException, boolean[] paramArrayOfBoolean);

}
