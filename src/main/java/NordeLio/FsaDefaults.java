/*
 * Adds nothing to FsaBase; all behaviour is inherited.
 */
package NordeLio;

class FsaDefaults extends FsaBase
{
}
