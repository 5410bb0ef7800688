/*
 * Declares a ViewModel subclass that has no fields or methods of its own.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model;

import androidx.lifecycle.ViewModel;

public final class HighPressureHomeModel extends ViewModel {
}
