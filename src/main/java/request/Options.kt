package request

/**
 * Options handed through a request.
 */
class Options
