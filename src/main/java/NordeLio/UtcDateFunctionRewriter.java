/*
 * Rewrites a call to UTC_DATE with no arguments into FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd'),
 * keeping any alias. matches selects such calls, and rewrite returns any expression with a
 * different name unchanged.
 */
package NordeLio;

final class UtcDateFunctionRewriter implements ExpressionRule {
   /**
    * Both shared nodes are reused in every rewritten call.
    */
   private static final Literal utcDateFormat = new Literal(ValueType.STRING, "yyyy-MM-dd");
   private static final FunctionCall utcNowFunction = new FunctionCall("SYSUTCDATETIME", new NodeList<Expression>());

   @Override
   public Expression rewrite(Expression func) throws Exception {
      if (!Strings.equalsIgnoreCase("UTC_DATE", func.getName())) {
         return func;
      } else {
         FunctionCall function = (FunctionCall)func;
         NodeList<Expression> args = new NodeList<Expression>();
         args.add(utcNowFunction);
         args.add(utcDateFormat);
         return func.hasAlias() ? new FunctionCall("FORMAT", function.getAlias(), args) : new FunctionCall("FORMAT", args);
      }
   }

   @Override
   public boolean matches(Expression expression) {
      if (!(expression instanceof FunctionCall)) {
         return false;
      } else {
         FunctionCall func = (FunctionCall)expression;
         return Strings.equalsIgnoreCase("UTC_DATE", func.getName()) && 0 == func.getArguments().size();
      }
   }
}
