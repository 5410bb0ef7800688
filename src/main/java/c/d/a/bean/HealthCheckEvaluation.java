/*
 * Plain holder for one row of the evaluation table, filled field by field by the XML parser in
 * HealthCheckEvaluator. Range bounds stay strings and are parsed to float only when compared, and
 * any field whose element is absent or blank stays null.
 */
package c.d.a.bean;

public class HealthCheckEvaluation {
	private Integer recordId;
    private String checkitemCode;
    /**
     * Main range for the reading; an empty minvalue makes maxvalue the baseline for the 20%
     * fluctuation check.
     */
    private String minvalue;
    private String maxvalue;
    /**
     * Compared with the requested sex; 9 matches any.
     */
    private Integer sexId;
    private String evaluationResult;
    /**
     * Ranges for the first and second extra values passed to getEvaluationByValues.
     */
    private String firstValueMax;
    private String firstValueMin;
    private String secondValueMax;
    private String secondValueMin;
	
	public void setCheckitemCode(String checkitemCode) {
		this.checkitemCode = checkitemCode;
	}
	
	public String getMinvalue() {
		return minvalue;
	}

	public void setMinvalue(String minvalue) {
		this.minvalue = minvalue;
	}

	public String getMaxvalue() {
		return maxvalue;
	}

	public void setMaxvalue(String maxvalue) {
		this.maxvalue = maxvalue;
	}

	public Integer getSexId() {
		return sexId;
	}

	public void setSexId(Integer sexId) {
		this.sexId = sexId;
	}

	public String getEvaluationResult() {
		return evaluationResult;
	}

	public void setEvaluationResult(String evaluationResult) {
		this.evaluationResult = evaluationResult;
	}

	public String getFirstValueMax() {
		return firstValueMax;
	}

	public void setFirstValueMax(String firstValueMax) {
		this.firstValueMax = firstValueMax;
	}

	public String getSecondValueMax() {
		return secondValueMax;
	}

	public void setSecondValueMax(String secondValueMax) {
		this.secondValueMax = secondValueMax;
	}

	public String getFirstValueMin() {
		return firstValueMin;
	}

	public void setFirstValueMin(String firstValueMin) {
		this.firstValueMin = firstValueMin;
	}

	public String getSecondValueMin() {
		return secondValueMin;
	}

	public void setSecondValueMin(String secondValueMin) {
		this.secondValueMin = secondValueMin;
	}

	@Override
	public String toString() {
		return "Healthcheckevaluation [checkitemCode=" + checkitemCode + ", evaluationResult=" + evaluationResult + ", firstValueMax=" + firstValueMax + ", firstValueMin=" + firstValueMin + ", id="
				+ recordId + ", maxvalue=" + maxvalue + ", minvalue=" + minvalue + ", secondValueMax=" + secondValueMax + ", secondValueMin=" + secondValueMin + ", sexId=" + sexId + "]\n";
	}
}
