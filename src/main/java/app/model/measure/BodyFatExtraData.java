package app.model.measure;

/**
 * Further body-composition values a scale may report with a BodyFatData.
 */
public class BodyFatExtraData {
}
