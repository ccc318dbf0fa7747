/*
 * A BaseHandler subclass that adds and overrides nothing.
 */
package NordeLio;

class EmptyHandler extends BaseHandler
{
}
