package NordeLio;

/**
 * Base of the finite-state automaton settings.
 */
abstract class FsaBase {
}
