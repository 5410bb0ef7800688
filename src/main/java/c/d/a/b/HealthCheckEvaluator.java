/*
 * Looks up an evaluation label for a health-check reading by streaming an XML table bundled next
 * to the class and collecting the rows whose checkitem_code equals the requested code.
 * getEvaluationText matches the reading against each row's min/max range and sex.
 * getEvaluationByValues also matches one or two extra values against per-row ranges, or, for
 * "body_age", derives an age from two other lookups. The table is parsed again on every lookup, no
 * state is kept between calls, and the first matching row in file order wins.
 */
package c.d.a.b;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import c.d.a.bean.HealthCheckEvaluation;

public class HealthCheckEvaluator {

	/**
	 * Event-driven parse: currentTag holds the most recent start tag name, a matching
	 * checkitem_code text starts a new record and sets flag, later field texts fill it, and a
	 * non-blank evaluation_result adds it to the list and clears flag. So each row needs its
	 * evaluation_result after its other fields, and fields after that tag are ignored until the
	 * next matching code.
	 */
	private static List<HealthCheckEvaluation> loadEvaluations(String healthCheckSuggestions) {
		InputStream inputStream = null;
		FileInputStream fis = null;
		boolean isFisOpen = false;
		boolean flag = false;
		String currentTag = null;
		List<HealthCheckEvaluation> healthCheckeveluation = new ArrayList<>();
        HealthCheckEvaluation healthcheckevaluation = null;
		
        try {
            // the evaluation table is a resource next to this class
            inputStream = new BufferedInputStream(HealthCheckEvaluator.class.getResourceAsStream("Healthcheckevaluations.xml"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();         
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( inputStream , "utf-8" );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // currentTag is not reset on end tags, so whitespace between elements arrives
                    // as TEXT under the previous tag's name; the isNonBlank checks keep that
                    // whitespace from overwriting values.
                    currentTag = xpp.getName();
                    break;
                case XmlPullParser.TEXT:
                	if("checkitem_code".equals(currentTag)) {
                		if(healthCheckSuggestions.equals(xpp.getText())) {
                			flag = true;
                            healthcheckevaluation = new HealthCheckEvaluation();
                            healthcheckevaluation.setCheckitemCode(xpp.getText());
            			}
                	}
                	if(flag && "minvalue".equals(currentTag)) {
                		if (isNonBlank(xpp.getText())) {
							healthcheckevaluation.setMinvalue(xpp.getText());
						}
						
					}
                    if(flag && "maxvalue".equals(currentTag)) {
                    	if (isNonBlank(xpp.getText())) {
                    		healthcheckevaluation.setMaxvalue(xpp.getText());
						}
                    }
                    if(flag && "sex_id".equals(currentTag)) {
                    	if (isNonBlank(xpp.getText())) {
							// A sex_id that is not an integer throws NumberFormatException, which
							// none of the catch blocks below handle.
							healthcheckevaluation.setSexId(Integer.valueOf(xpp.getText()));   
						}
                    }
                	if(flag && "firstValueMax".equals(currentTag)) {
                		if (isNonBlank(xpp.getText())) {
							healthcheckevaluation.setFirstValueMax(xpp.getText());
						}
                     }
                    
                 	if(flag && "firstValueMin".equals(currentTag)) {
                 		if (isNonBlank(xpp.getText())) {
                 			healthcheckevaluation.setFirstValueMin(xpp.getText());
						}

                     }
                 	
                 	if(flag && "secondValueMax".equals(currentTag)) {
                 		if (isNonBlank(xpp.getText())) {
                 			healthcheckevaluation.setSecondValueMax(xpp.getText());
						}
                     }
                     
                  	if(flag && "secondValueMin".equals(currentTag)) {
                  		if (isNonBlank(xpp.getText())) {
                  			healthcheckevaluation.setSecondValueMin(xpp.getText());
						}
                      }
                    if(flag && "evaluation_result".equals(currentTag)) {
                    	if (isNonBlank(xpp.getText())) {
                    		healthcheckevaluation.setEvaluationResult(xpp.getText());
	                    	healthCheckeveluation.add(healthcheckevaluation);
	                    	flag = false;
						}
                    }
                    break;
                }
                xpp.next();
                eventType = xpp.getEventType();
            }
        } catch (FileNotFoundException e) {
            // Parse and read errors are printed, and the records completed before the failure are
            // still returned.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
            	if (inputStream != null) {
            		inputStream.close();
				}
                if (isFisOpen) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Empty when no row carries the requested code.
        return healthCheckeveluation;
	}

	/**
	 * Only carriage returns, newlines and tabs are removed before the emptiness test, so "\n\t\t"
	 * counts as blank while a text of spaces does not.
	 */
	private static boolean isNonBlank(String string) {
		String regEx="\r|\n|\t";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(string);
		String result = m.replaceAll(""); 
		return null != result && !result.isEmpty();
	}

	/**
	 * 查找评价：单值范围
	 */
	private static HealthCheckEvaluation findEvaluation(String healthCheckSuggestions, Float index, int SexId) {
		List<HealthCheckEvaluation> healthCheckeveluation = loadEvaluations(healthCheckSuggestions);
        for (HealthCheckEvaluation item : healthCheckeveluation) {
            // The range is open at the bottom and closed at the top: for minvalue 18.5 and
            // maxvalue 24, a reading of 24 matches and 18.5 does not. Sex id 9 matches any
            // requested sex.
            if(Float.valueOf(item.getMaxvalue()) >= index && Float.valueOf(item.getMinvalue()) < index && (item.getSexId() == SexId || item.getSexId() == 9)){
            	return item;
            }
        }
		return null;
	}
	
	/**
	 * 多值范围
	 */
	private static HealthCheckEvaluation findEvaluationWithValues(String healthCheckSuggestions, float index, int sexId,
			float[] multiValues) {
		List<HealthCheckEvaluation> healthCheckEvaluation = loadEvaluations(healthCheckSuggestions);
		for (HealthCheckEvaluation item : healthCheckEvaluation) {
			boolean matched = true;
			// 1.sex match
			boolean matchedSex = isSexMatch(sexId, item.getSexId());
			if (!matchedSex) {
				matched = false;
			}
			// 2.values match
			if(matched) {
				// With one extra value, it is checked against the first range; with two, only the
				// second value is checked against the second range; any other count skips this
				// step.
				switch (multiValues.length) {
	
				case 1:
					matched = isInRange(multiValues[0], item.getFirstValueMin(), item.getFirstValueMax());
					break;
				case 2:
					matched = isInRange(multiValues[1], item.getSecondValueMin(), item.getSecondValueMax());
					break;
				default:
					break;
				}
			}
			// 3.config values match
			if (matched) {
				// A row without minvalue treats maxvalue as a baseline; the label comes from
				// judgeFluctuation and is written onto this freshly loaded record in place of the
				// one read from the file.
				if (null==item.getMinvalue() || "".equals(item.getMinvalue())) {
					item.setEvaluationResult(judgeFluctuation(index, item.getMaxvalue()));
					return item;
				} else if (isInRange(index, item.getMinvalue(), item.getMaxvalue())) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Row sex id 9 matches any requested sex.
	 */
	private static boolean isSexMatch(int sexid, int itemSexid) {
		return itemSexid == sexid || itemSexid == 9;
	}

	/**
	 * Uses a band of 20% around the base: for base 100, readings above 120 give the high label,
	 * readings below 80 the low label, and 80 to 120 inclusive the normal label.
	 */
	private static String judgeFluctuation(float index, String base) {
		float fluctuation = Float.valueOf(base) * 0.2f;
		if (index > Float.valueOf(base) + fluctuation) {
			return "偏高";
		} else if (index < Float.valueOf(base) - fluctuation) {
			return "偏低";
		} else {
			return "正常";
		}
	}

	/**
	 * Closed at min and open at max, unlike the single-range check in findEvaluation: for min 10
	 * and max 20, 10 matches and 20 does not.
	 */
	private static boolean isInRange(float index, String min, String max) {
		return Float.valueOf(min) <= index && Float.valueOf(max) > index;
	}
	
	/**
	 * 获得评价
	 */
	public static String getEvaluationText(String healthCheckSuggestions, float index, int SexId) {
		HealthCheckEvaluation healthCheckEvaluation = findEvaluation(healthCheckSuggestions, index, SexId);
		// "--" stands for no matching row.
		if (healthCheckEvaluation == null) {
			return "--";
		}
		return healthCheckEvaluation.getEvaluationResult();
	}
	
	/**
	 * 多值范围和配置计算获得评价
	 */
	public static String getEvaluationByValues(String healthCheckSuggestions, float index, int SexId, float... multiValues) {
		// For "body_age", index is the BMI and multiValues must be exactly the age and the IK-003
		// reading.
		if ("body_age".equals(healthCheckSuggestions)) {
			if (multiValues.length != 2) {
				return "参数的数量传入错误";
			}
			return calculateBodyAge(index, SexId, multiValues[0], multiValues[1]);
		} else {
			HealthCheckEvaluation healthCheckEvaluation = findEvaluationWithValues(healthCheckSuggestions, index, SexId,
					multiValues);
			if (healthCheckEvaluation == null) {
				return "--";
			}
			return healthCheckEvaluation.getEvaluationResult();
		}
	}
	
	// 健康年龄算法
	private static String calculateBodyAge(float BMI, int SexId, float agef, float IK_003) {
		// Age starts from the truncated input age and is moved first by the IK-003 label, then by
		// the IA-005 label; a label outside these lists leaves it unchanged. For example, age 40.7
		// becomes 40, IK-003 "偏高" adds 2 and IA-005 "超重" adds 1, giving "43".
		String IK003_result = getEvaluationText("IK-003", IK_003, SexId);
		int age = Float.valueOf((float) agef).intValue();
		if ("偏低".equals(IK003_result)) {
			age++;
		}
		if ("标准".equals(IK003_result)) {
			age--;
		}
		if ("偏高".equals(IK003_result)) {
			age += 2;
		}
		if ("严重偏高".equals(IK003_result)) {
			age += 4;
		}
		// A missing IK-003 match stops the calculation before the BMI lookup.
		if ("--".equals(IK003_result)) {
			return "参数传入错误";
		}
		String IA005_result = getEvaluationText("IA-005", BMI, SexId);
		if ("体重过轻".equals(IA005_result)) {
			age++;
		}
		if ("体重偏轻".equals(IA005_result)) {
			age += 2;
		}
		if ("体重正常".equals(IA005_result)) {
			age--;
		}
		if ("超重".equals(IA005_result)) {
			age++;
		}
		if ("I度肥胖".equals(IA005_result)) {
			age += 2;
		}
		if ("II度肥胖".equals(IA005_result)) {
			age += 3;
		}
		if ("III度肥胖".equals(IA005_result)) {
			age += 4;
		}
		if ("--".equals(IA005_result)) {
			return "参数传入错误";
		}
		return Integer.valueOf(age).toString();
	}
	
}
