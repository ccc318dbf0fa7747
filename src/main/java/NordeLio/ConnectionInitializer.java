/*
 * An initialization task with no setup step and a pass-through result transform. Its only work is
 * applying a license from the connection settings, if one is set, and then returning an empty
 * result with a count of 0.
 */
package NordeLio;

class ConnectionInitializer extends TaskBase {

  @Override
  protected void doInit()
      throws Exception {
  }

  @Override
  protected QueryResult transformResult(QueryResult result)
      throws Exception {
    return result;
  }

  @Override
  protected QueryResult createInitialResult()
      throws Exception {
    String license = connection.getSettings().getLicense();

    if (!Strings.isEmpty(license)) {
      LicenseManager.apply(license, false);
    }

    return (new ResultBuilder(context, null)).setCount(0).build();
  }
}
