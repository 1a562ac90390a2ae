package app.project

/**
 * A step of writing a show to the device, as the Play & Write screen shows it.
 */
class WriteProgress
