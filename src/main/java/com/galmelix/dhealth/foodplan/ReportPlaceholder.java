/*
 * Declares an empty public class with no fields or methods.
 */
package com.galmelix.dhealth.foodplan;

public class ReportPlaceholder {
}
