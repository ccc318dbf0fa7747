package NordeLio;

/**
 * The services of the wire front end that a packet processor is given (none that it calls).
 */
class ServiceHelper {
}
