/*
 * Normalizes the query in place with the options named in the NormalizationOptions setting, then
 * hands it to the next normalizer, if there is one.
 */
package NordeLio;

final class NormalizingWrapper extends QueryNormalizer
{
  public NormalizingWrapper(QueryNormalizer next)
  {
    super(next);
  }
  
  @Override
  public Query normalize(Query stmt)
  {
    String mode = Settings.current.getValue(SettingKey.NormalizationOptions, new String[0]);
    NormalizationOptions options = NormalizationOptions.parse(mode);
    if (options != null) {
      try
      {
        stmt.normalize(options, null);
      }
      catch (Exception e)
      {
        // A normalization failure is only logged at level 2, and the query still goes on down the
        // chain.
        if (logger != null) {
          logger.logText(2, source, Strings.errorMessage(e));
        }
      }
    }
    if (next != null) {
      return next.normalize(stmt);
    }
    return stmt;
  }
}
