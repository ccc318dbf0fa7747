/*
 * Produces SQL Server text from query trees. For SELECT statements, rewriteQuery first normalizes
 * with the PredictTrue option and then runs the inner QueryRewriter. That rewriter swaps charindex
 * arguments, turns search calls into CONTAINS and turns boolean literals into integers.
 * buildPagedQuery then renders the tree and uses a ROW_NUMBER subquery when both LIMIT and OFFSET
 * are set. mapSqlType and validateValue store booleans as 1 or 0 and check Timestamps against
 * datetime bounds; quoteName brackets identifiers, and buildMergeStatement writes MERGE upserts
 * from a temporary table.
 */
package NordeLio;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.List;

class SqlServerDialect extends SqlDialect {
  /**
   * One mapper is shared by every instance, including those made by copyDialect.
   */
  private static final TypeMapper typeMapper = new SqlServerTypeMapper();

  class QueryRewriter extends QueryTreeRewriter {
    /**
     * The dialect supplies mapSqlType and validateValue to rewriteLiteral.
     */
    private SqlDialect dialect;

    public QueryRewriter(SqlDialect dialect) {
      this.dialect = dialect;
    }

    // The T-SQL forms of IIF and of the UTC date and time functions.
    @Override
    protected ExpressionRule[] rules() {
      return new ExpressionRule[] {new IifCaseRewriter(), new UtcDateFunctionRewriter(), new UtcTimestampRewriter(), new UtcTimeTransform()};
    }

    @Override
    protected CallExpression rewriteFunction(CallExpression fn) throws Exception {
      if (fn instanceof FunctionCall) {
        FunctionCall f = (FunctionCall)fn;
        // Example: charindex(a, b) is rebuilt as charindex(b, a), and the alias is kept.
        if (Strings.equalsIgnoreCase(f.getName(), "charindex")) {
          // swap the first two arguments
          NodeList<Expression> args = f.getArguments();
          Expression t = args.get(0);
          args.set(0, args.get(1));
          args.set(1, t);
          return new FunctionCall(f.getName(), f.getAlias(), args);
        }
      }
      return fn;
    }

    @Override
    protected Predicate rewritePredicate(Predicate pred) throws Exception {
      Predicate result = null;
      if (pred instanceof Comparison) {
        result = rewriteComparison((Comparison)pred);
      }

      // The comparison rewrite wins only when it returns a new predicate; an unchanged comparison
      // still goes through the base rewrite.
      if ((result!=null)&&(result!=pred))
        return result;

      return super.rewritePredicate(pred);
    }

    @Override
    protected Expression rewriteLiteral(Expression expr) throws Exception {
      if (expr instanceof Literal) {
        Literal lit = (Literal)expr;
        if (lit.isConstant()&&(!lit.isNull())) {
          LiteralValue v = lit.getValue();
          
          // map the value's type to the type used by this dialect
          int t = SqlTypes.normalize(v.getSqlType());
          t = dialect.mapSqlType(t);
          
          // a boolean mapped to an integer is converted to 1 or 0
          Object value = null;
          // An INTEGER literal also matches t, but only a BOOLEAN value goes on; the rest falls to
          // the base rewrite. validateValue gets the original BOOLEAN type, so TRUE becomes 1 and
          // FALSE becomes 0.
          if (t==SqlTypes.normalize(Types.INTEGER)) {
            if (v.getSqlType()==Types.BOOLEAN) {
              value = v.toBoolean(false);
              value = dialect.validateValue(value, SqlTypes.normalize(v.getSqlType()));
              return new Literal(new LiteralValue(t, value, null));
            }
          }
        }
      }

      return super.rewriteLiteral(expr);
    }

    /**
     * Returns null when the call is not search, which rewriteComparison uses to tell whether a
     * side changed; the alias and options are kept.
     */
    private FunctionCall rewriteSearch(FunctionCall c) {
      if (Strings.equalsIgnoreCase(c.getName(), "search")) {
        if (c.hasAlias())
          return new FunctionCall("CONTAINS", c.getAlias(), wrapSearchTerms(c.getArguments()), c.getOptions());
        else
          return new FunctionCall("CONTAINS", wrapSearchTerms(c.getArguments()), c.getOptions());
      }
      return null;
    }

    // groups all arguments but the last into one term
    private NodeList<Expression> wrapSearchTerms(NodeList<Expression> args) {
      // Example: search(a, b, 'x') becomes two arguments, a group of a and b followed by 'x'; two
      // or fewer arguments pass through unchanged.
      if ((args!=null)&&(args.size()>2))
      {
        int numTerms = args.size();
        Expression[] terms = new Expression[numTerms-1];
        for(int i=0;i<numTerms-1;i++) {
          terms[i] = args.get(i);
        }
        NodeList<Expression> list = new NodeList<Expression>();
        list.add(new ExpressionGroup(terms));
        list.add(args.get(numTerms-1));
        return list;
      }
      return args;
    }
    
    // search() on either side becomes CONTAINS; a comparison with false is negated
    private Predicate rewriteComparison(Comparison cmp) throws Exception {
      boolean rightIsSearch = false;
      boolean leftIsSearch = false;
      boolean negate = false;
      Expression right = cmp.getRight();
      Expression left = cmp.getLeft();
      String op = cmp.getOperator();
      Expression newRight = null;
      Expression newLeft = null;
      
      if (right instanceof FunctionCall) {
        newRight = rewriteSearch((FunctionCall)right);
        rightIsSearch = newRight!=null;
        // When the left side is a boolean literal, the operator becomes PREDICT TRUE, and a false
        // literal sets negate.
        if ((rightIsSearch)&&(left instanceof Literal)) {
          LiteralValue v = left.getValue();
          if (v.getKind()==ValueType.BOOLEAN) {
            op = "PREDICT TRUE";
            negate = !v.toBoolean(false);
          }
        }
      }
      if (left instanceof FunctionCall) {

        newLeft = rewriteSearch((FunctionCall)left);
        leftIsSearch = newLeft!=null;
        // Example: search(c, 'x') = false becomes NOT (CONTAINS(c, 'x') PREDICT TRUE false); with
        // true it is the same without NOT.
        if ((leftIsSearch)&&(right instanceof Literal)) {
          LiteralValue v = right.getValue();
          if (v.getKind()==ValueType.BOOLEAN) {
            op = "PREDICT TRUE";
            negate = !v.toBoolean(false);
          }
        }
      }
      Comparison result = null;
      // Each side that was a search call is replaced, while the other side, the quantifier and the
      // escape are kept.
      if (rightIsSearch&&leftIsSearch)
        result = new Comparison(newLeft, cmp.getQuantifier(), op, newRight, cmp.getEscape());
      else if (rightIsSearch)
        result = new Comparison(cmp.getLeft(), cmp.getQuantifier(), op, newRight, cmp.getEscape());
      else if (leftIsSearch)
        result = new Comparison(newLeft, cmp.getQuantifier(), op, cmp.getRight(), cmp.getEscape());
      if (negate&&(result!=null))
        return new NotPredicate(result);
      else if (negate)
        return new NotPredicate(cmp);
      else if (result!=null)
        return result;
      else
        return cmp;
    }
    
  }

  public static Timestamp maxDateTime;
  public static Timestamp minDateTime;

  static {
    // The bounds are parsed in the JVM default time zone, so the instants they stand for depend on
    // that zone.
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      maxDateTime = new Timestamp(sdf.parse("9999/12/31 23:59:59").getTime());
      minDateTime = new Timestamp(sdf.parse("1753/1/1 00:00:00").getTime());
    }
    catch(Exception e) {
    }
  }

  public SqlServerDialect() {
  }

  @Override
  public TypeMapper getTypeMapper() {
    return typeMapper;
  }

  @Override
  public String getDriverName() {
    return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  }

  @Override
  public boolean supportsBatchUpdates() {
    return false;
  }

  @Override
  public boolean supportsLimitOffset() {
    return true;
  }

  @Override
  public boolean supportsSchemas() {
    return false;
  }

  @Override
  public String getQuotePattern() {
    // quoteName fills %s with the escaped name.
    return "[%s]";
  }
  
  
  @Override
  protected SqlDialect copyDialect() {
    return new SqlServerDialect();
  }

  
  
  @Override
  public int mapSqlType(int sqlType) {
    switch(sqlType) {
      // BOOLEAN is mapped to INTEGER, so booleans are stored and compared as integers.
      case Types.BOOLEAN:
        return Types.INTEGER;
      default: return sqlType;
    }
  }
  
  @Override
  public Object validateValue(Object value, int sqlType) throws SQLException {
    switch(sqlType) {
      case Types.BOOLEAN:
        if (value instanceof Boolean) {
          // True becomes 1 and false becomes 0; a non-Boolean value for BOOLEAN passes through
          // unchanged.
          return ((Boolean)value)==true ? 1 : 0;
        }
        break;
      // For DATE and TIMESTAMP, a Timestamp outside the datetime bounds either becomes null or raises
      // an error, as nullOutOfRange decides.
      case Types.DATE:
      case Types.TIMESTAMP:
        if (value instanceof Timestamp) {
          
          Timestamp ts = (Timestamp)value;
          // after and before are strict, so a value equal to either bound is kept.
          if ((ts.after(maxDateTime))||(ts.before(minDateTime))) {
            if (nullOutOfRange())
              return null;
            else
              throw new ValueRangeException(Strings.format("Value [{0}] does not fall within the expected range,", new Object[] { value.toString() }));
          }
        }
        break;
    }
    return value;
  }

  @Override
  public String rewriteQuery(Query query) throws Exception {

    // Only SELECT statements are normalized and rewritten; every query is then rendered by
    // buildPagedQuery.
    if (query.getStatement()!=null) {
      if (query.getStatement() instanceof SelectQuery) {
        NormalizationOptionsBuilder options = new NormalizationOptionsBuilder();
        options.set(NormalizationOption.PredictTrue, true);
        query.normalize(options.build(), null);
        QueryRewriter qr = new SqlServerDialect.QueryRewriter(this);
        qr.rewrite(query);
      }
    }

    return buildPagedQuery(query, getNameQuoter(), getTypeMapper());
  }

  static String buildPagedQuery(Query query, NameQuoter quoter, TypeMapper typeMapper) throws Exception
  {
    SelectQuery select = query.getSelect();
    SqlGenerator qg = SqlGenerator.create(typeMapper);
    qg.setNameQuoter(quoter);

    // if limit offset was specified we need to rewrite the query
    if ((select!=null)&&(select.getLimit()>0)&&(select.getOffset()>0)) {

      // ROW_NUMBER needs an ORDER BY in its OVER clause, so paging without one is refused.
      if (select.getOrderBy().size()<=0)
        throw ErrorFactory.create("SQL", "LIMIT with OFFSET needs an ORDER BY.");

      int page = select.getOffset();
      int pageSize = select.getLimit();

      // set the new values and build the query
      select.setLimitValue(new Literal(ValueType.NUMBER, select.getLimit()+page+""));
      select.setLimitValue(new Literal(ValueType.NUMBER, pageSize+""));

      String where = "";
      // The WHERE clause goes into the inner query, so rows are numbered after filtering.
      String whereClause = qg.generate(select.getWhere());
      if (false == Strings.isEmpty(whereClause))
        where = " WHERE " + whereClause;

      // Example: offset 20 and limit 10 keep RowNum 21 through 30, and the outer query orders by
      // RowNum to keep the sort.
      return "SELECT * FROM (SELECT ROW_NUMBER() OVER (" + buildOrderByClause(select, quoter) + ") AS RowNum, " + qg.generateColumns(select.getColumns()) +
        " FROM " + qg.generate(select.getFrom()) + where + ") AS RowConstrainedResult WHERE RowNum >= " + (page + 1) + " AND RowNum < " + (pageSize + page + 1) + " ORDER BY RowNum";
    }

    // Unless both the limit and the offset are positive, the generator renders the statement as it
    // is.
    return qg.generate(query.getStatement());
  }

  private static String buildOrderByClause(SelectQuery query, NameQuoter quoter)
  {
    // Example: ordering by a ascending and then b descending gives ORDER BY a ASC ,b DESC , with
    // each name passed through the quoter; any order other than Asc becomes DESC.
    String orderBy = "ORDER BY ";

    for (int col = 0; col < query.getOrderBy().size(); col++)
    {
      String dir = ",";
      OrderByItem column = query.getOrderBy().get(col);
      String orderByColumnName = quoter.quote(column.getColumn());
      boolean colDirection = column.getSortOrder() == SortOrder.Asc ? true : false;

      if (col == 0) { dir = ""; }

      orderBy += dir + orderByColumnName + (colDirection == true ? " ASC " : " DESC ");
    }

    return orderBy;
  }

  @Override
  public String buildMergeStatement(String tableName, String tempTable, List<String> fields, int[] keyCols) throws Exception
  {
    // Example: fields id and name with keyCols {0} give MERGE t AS A USING tmp AS B ON
    // (A.[id]=B.[id]) WHEN MATCHED THEN UPDATE SET A.[name]=B.[name] WHEN NOT MATCHED THEN INSERT
    // ([id],[name]) VALUES (B.[id],B.[name]);
    StringBuilder sbKey     = new StringBuilder();
    StringBuilder sbUpdates = new StringBuilder();
    StringBuilder sbFields  = new StringBuilder();
    StringBuilder sbValues  = new StringBuilder();

    for (int idx = 0; idx < fields.size(); idx++ )
    {
      String name = fields.get(idx);

      if (sbFields.length() > 0) { sbFields.append(","); }

      sbFields.append( quoteName(name) );

      boolean isKey = false;

      // check if the idx column is a key field
      for (int inner = 0; inner < keyCols.length; inner++) {
        if (keyCols[ inner ] == idx)
        {
          isKey = true;
          if (sbKey.length() > 0)
              sbKey.append(" AND ");
  
          sbKey.append( "A." ).append(quoteName( name )).append( "=B." ).append(quoteName( name ));
        }
      }

      // not a key, so place in update (if matched)
      if (isKey == false) {
        if (sbUpdates.length() > 0) { sbUpdates.append(","); }
        sbUpdates.append( "A." ).append(quoteName( name )).append( "=B." ).append(quoteName( name ));
      }

      if (sbValues.length() > 0) { sbValues.append(","); }

      sbValues.append( "B." ).append(quoteName( name ));
    }

    // When every field is a key there is nothing to update, so the WHEN MATCHED clause is left
    // out; the table names are used as given, without quoting.
    return "MERGE " + tableName + " AS A USING " + tempTable + " AS B ON (" + sbKey.toString() + ")"+
           (sbUpdates.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + sbUpdates.toString() : "") +
           " WHEN NOT MATCHED THEN INSERT (" + sbFields.toString() + ") VALUES (" + sbValues.toString() + ");";
  }

  @Override
  public String getVersion()
      throws Exception
    {
      return "10.0.0";
    }
  
  
  @Override
  public String quoteName(String name) {
    // a closing bracket inside a bracketed name is escaped by doubling it
    if (Strings.isEmpty(name)==false) {
      // Example: a]b becomes [a]]b]; a null or empty name is not escaped, and String.format writes
      // null as [null].
      if (name.indexOf(']')!=-1) {
        name = Strings.replace(name, "]", "]]");
      }
    }
    return String.format(getQuotePattern(), name);
  }

}
