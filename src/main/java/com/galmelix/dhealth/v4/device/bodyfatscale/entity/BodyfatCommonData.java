/*
 * Declares an empty class with no fields or methods, so an instance carries no data of its own.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.entity;

public class BodyfatCommonData {
}
