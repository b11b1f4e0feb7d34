/*
 * Checked exception that pairs a short error code, read through getCode, with its message.
 */
package ar.garderio;

public final class MeasurementException extends Exception {
    private final String code;

    public MeasurementException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
