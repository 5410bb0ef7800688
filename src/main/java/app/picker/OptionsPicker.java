/*
 * Drives up to three linked WheelView columns taken from a given layout, where the second and
 * third columns show lists chosen by the selections to their left. setPicker stores the nested
 * lists, fills each wheel with the lists for index 0, hides any wheel whose level is null and
 * installs the selection listeners. A change on the first wheel rebuilds the second wheel and,
 * through the second wheel's listener, the third; each path ends by reporting the three indices to
 * the change listener. The styling setters store a value and push it to all three wheels.
 * setOptionsSelectChangeListener must run before setPicker for the third wheel to report its own
 * changes, while the first two listeners read that field only when an event arrives.
 */
package app.picker;

import android.graphics.Typeface;
import android.view.View;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPicker<T> {
    /**
     * Wheels for the first, second and third level, looked up by id in the constructor.
     */
    private WheelView optionsView1;
    private WheelView optionsView2;
    private WheelView optionsView3;
    /**
     * Built in setPicker; the first-level listener calls the second-level one directly, so a
     * first-level change also refreshes the third wheel.
     */
    private OnItemSelectedListener onOptions1SelectListener;
    private OnItemSelectedListener onOptions2SelectListener;
    private OnOptionsSelectChangeListener optionsSelectChangeListener;
    private int textColorCenter;
    private int textColorOut;
    private int dividerColor;
    private float lineSpacingMultiplier;
    private WheelView.DividerType dividerType;
    /**
     * Nested data: options2Items.get(i) is the second-column list shown when first-column item i
     * is selected, and options3Items.get(i).get(j) is the third-column list for items i and j; a
     * null level means that column is hidden.
     */
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    /**
     * When true, a parent change resets the child wheels to index 0; when false, each child keeps
     * its index, clamped to the new list's last entry.
     */
    private boolean isRestoreItem;
    /**
     * Starts true and gates both the listener install in setPicker and the adapter rebuild in
     * setCurrentItems.
     */
    private boolean isLinkage = true;

    /**
     * The given view must contain wheels with the ids options1, options2 and options3.
     */
    public OptionsPicker(View view, boolean isRestoreItem) {
        super();
        this.isRestoreItem = isRestoreItem;
        optionsView1 = view.findViewById(R.id.options1);
        optionsView2 = view.findViewById(R.id.options2);
        optionsView3 = view.findViewById(R.id.options3);
    }
    public void setPicker(List<T> options1Items,
                          List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;

        // The first wheel starts at index 0, so the lower levels are filled from the lists that
        // belong to item 0.
        optionsView1.setAdapter(new ArrayWheelAdapter<>(this.options1Items));
        optionsView1.setCurrentItem(0);
        if (this.options2Items != null) {
            optionsView2.setAdapter(new ArrayWheelAdapter<>(
                    this.options2Items.get(0)));
        }
        // Re-applies the wheel's existing index now that its adapter has been swapped.
        optionsView2.setCurrentItem(optionsView2.getCurrentItem());
        if (this.options3Items != null) {
            optionsView3.setAdapter(new ArrayWheelAdapter<>(
                    this.options3Items.get(0).get(0)));
        }
        optionsView3.setCurrentItem(optionsView3.getCurrentItem());

        optionsView1.setIsOptions(true);
        optionsView2.setIsOptions(true);
        optionsView3.setIsOptions(true);

        // Hiding a null level lets the same layout show one, two or three columns.
        if (this.options2Items == null)
            optionsView2.setVisibility(View.GONE);
        else
            optionsView2.setVisibility(View.VISIBLE);

        if (this.options3Items == null)
            optionsView3.setVisibility(View.GONE);
        else
            optionsView3.setVisibility(View.VISIBLE);

        onOptions1SelectListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Stays 0 when isRestoreItem is true, so the second wheel jumps back to its first
                // entry.
                int opt2Select = 0;
                if (OptionsPicker.this.options2Items == null) {
                    if (OptionsPicker.this.optionsSelectChangeListener != null) {
                        OptionsPicker.this.optionsSelectChangeListener.onOptionsSelectChanged(OptionsPicker.this.optionsView1.getCurrentItem(), 0, 0);
                    }
                } else {
                    if (!isRestoreItem) {
                        opt2Select = OptionsPicker.this.optionsView2.getCurrentItem();
                        // Clamp to the new list's last index: with the second wheel at 5 and a new
                        // list of 3 items the result is 2, while an index of 1 stays 1.
                        opt2Select = opt2Select >= OptionsPicker.this.options2Items.get(index).size() - 1 ? OptionsPicker.this.options2Items.get(index).size() - 1 : opt2Select;
                    }
                    OptionsPicker.this.optionsView2.setAdapter(new ArrayWheelAdapter<>(options2Items.get(index)));
                    OptionsPicker.this.optionsView2.setCurrentItem(opt2Select);
                    // 联级第三级
                    if (OptionsPicker.this.options3Items != null) {
                        // Reuses the second-level listener so the third wheel is rebuilt from the
                        // new pair and the change listener is notified once, from that path.
                        onOptions2SelectListener.onItemSelected(opt2Select);
                    } else {
                        if (OptionsPicker.this.optionsSelectChangeListener != null) {
                            OptionsPicker.this.optionsSelectChangeListener.onOptionsSelectChanged(index, opt2Select, 0);
                        }
                    }
                }
            }
        };
        // Rebuilds the third wheel for the current first-level item and the chosen second-level
        // index, then reports all three indices.
        onOptions2SelectListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (OptionsPicker.this.options3Items != null) {
                    int opt1Select = OptionsPicker.this.optionsView1.getCurrentItem();
                    // Both indices are clamped to the last valid position before use; for example,
                    // with the first wheel at 4 and options3Items holding 3 lists, opt1Select
                    // becomes 2.
                    opt1Select = opt1Select >= OptionsPicker.this.options3Items.size() - 1 ? OptionsPicker.this.options3Items.size() - 1 : opt1Select;
                    index = index >= OptionsPicker.this.options2Items.get(opt1Select).size() - 1 ?
                            OptionsPicker.this.options2Items.get(opt1Select).size() - 1 : index;
                    int opt3 = 0;
                    // Keeps the third wheel's index, clamped to the last entry of the list for
                    // (opt1Select, index), unless isRestoreItem resets it to 0.
                    if (!isRestoreItem)
                        opt3 = OptionsPicker.this.optionsView3.getCurrentItem() >= OptionsPicker.this.options3Items.get(opt1Select).get
                                (index).size() - 1 ? OptionsPicker.this.options3Items.get(opt1Select).get(index).size() - 1 : OptionsPicker.this.optionsView3.getCurrentItem();
                    OptionsPicker.this.optionsView3.setAdapter(new ArrayWheelAdapter<>(OptionsPicker.this.options3Items.get(OptionsPicker.this.optionsView1.getCurrentItem()).get(index)));
                    OptionsPicker.this.optionsView3.setCurrentItem(opt3);
                    if (OptionsPicker.this.optionsSelectChangeListener != null) {
                        OptionsPicker.this.optionsSelectChangeListener.onOptionsSelectChanged(OptionsPicker.this.optionsView1.getCurrentItem(), index, opt3);
                    }
                } else {
                    if (OptionsPicker.this.optionsSelectChangeListener != null) {
                        OptionsPicker.this.optionsSelectChangeListener.onOptionsSelectChanged(OptionsPicker.this.optionsView1.getCurrentItem(), index, 0);
                    }
                }
            }
        };

        // 添加联动监听
        if (options1Items != null && isLinkage) {
            // Each listener is installed only for a level that has data.
            optionsView1.setOnItemSelectedListener(onOptions1SelectListener);
        }
        if (options2Items != null && isLinkage) {
            optionsView2.setOnItemSelectedListener(onOptions2SelectListener);
        }
        if (options3Items != null && isLinkage) {
            if (optionsSelectChangeListener != null) {
                optionsView3.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // Reports the current indices of the first two wheels alongside the third
                        // wheel's new index.
                        optionsSelectChangeListener.onOptionsSelectChanged(optionsView1.getCurrentItem(), optionsView2.getCurrentItem(), index);
                    }
                });
            }
        }
    }
    public void setTextSize(int textSize) {
        optionsView1.setTextSize(textSize);
        optionsView2.setTextSize(textSize);
        optionsView3.setTextSize(textSize);
    }
    /**
     * Each apply method pushes its stored style field to all three wheels; the matching public
     * setter stores the value first and then calls it.
     */
    private void applyTextColorOut() {
        optionsView1.setTextColorOut(textColorOut);
        optionsView2.setTextColorOut(textColorOut);
        optionsView3.setTextColorOut(textColorOut);
    }
    private void applyTextColorCenter() {
        optionsView1.setTextColorCenter(textColorCenter);
        optionsView2.setTextColorCenter(textColorCenter);
        optionsView3.setTextColorCenter(textColorCenter);
    }
    private void applyDividerColor() {
        optionsView1.setDividerColor(dividerColor);
        optionsView2.setDividerColor(dividerColor);
        optionsView3.setDividerColor(dividerColor);
    }
    private void applyDividerType() {
        optionsView1.setDividerType(dividerType);
        optionsView2.setDividerType(dividerType);
        optionsView3.setDividerType(dividerType);
    }
    private void applyLineSpacing() {
        optionsView1.setLineSpacingMultiplier(lineSpacingMultiplier);
        optionsView2.setLineSpacingMultiplier(lineSpacingMultiplier);
        optionsView3.setLineSpacingMultiplier(lineSpacingMultiplier);
    }
    /**
     * A null label leaves that wheel's label as it was.
     */
    public void setLabels(String label1, String label2, String label3) {
        if (label1 != null)
            optionsView1.setLabel(label1);
        if (label2 != null)
            optionsView2.setLabel(label2);
        if (label3 != null)
            optionsView3.setLabel(label3);
    }

    public void setTextXOffsets(int x_offset_one, int x_offset_two, int x_offset_three) {
        optionsView1.setTextXOffset(x_offset_one);
        optionsView2.setTextXOffset(x_offset_two);
        optionsView3.setTextXOffset(x_offset_three);
    }

    public void setTypeface(Typeface font) {
        optionsView1.setTypeface(font);
        optionsView2.setTypeface(font);
        optionsView3.setTypeface(font);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        optionsView1.setCyclic(cyclic1);
        optionsView2.setCyclic(cyclic2);
        optionsView3.setCyclic(cyclic3);
    }

    /**
     * Returns one index per wheel, replacing a second or third index that lies past the end of its
     * current list with 0; for example, with the first wheel at 1, a second-column list of 2 items
     * and the second wheel at 4, the second entry becomes 0. The third index is checked against
     * the list chosen by the already corrected first two.
     */
    public int[] getCurrentItems() {
        int[] currentItems = new int[3];
        currentItems[0] = optionsView1.getCurrentItem();
        if (options2Items != null && options2Items.size() > 0) {
            currentItems[1] = optionsView2.getCurrentItem() > options2Items.get(currentItems[0]).size() - 1 ? 0 : optionsView2.getCurrentItem();
        } else {
            currentItems[1] = optionsView2.getCurrentItem();
        }
        if (options3Items != null && options3Items.size() > 0) {
            currentItems[2] = optionsView3.getCurrentItem() > (options3Items.get(currentItems[0]).get(currentItems[1]).size() - 1) ? 0 : optionsView3.getCurrentItem();
        } else {
            currentItems[2] = optionsView3.getCurrentItem();
        }
        return currentItems;
    }

    /**
     * With linkage, the lower wheels' adapters are rebuilt for the requested parents before their
     * indices are set; otherwise only the indices are set.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        if (isLinkage) {
            setCurrentItemsInternal(option1, option2, option3);
        } else {
            optionsView1.setCurrentItem(option1);
            optionsView2.setCurrentItem(option2);
            optionsView3.setCurrentItem(option3);
        }
    }

    /**
     * opt1Select and opt2Select must be valid indices into the nested lists, since List.get throws
     * IndexOutOfBoundsException otherwise; levels whose data is null are left untouched.
     */
    private void setCurrentItemsInternal(int opt1Select, int opt2Select, int opt3Select) {
        if (options1Items != null) {
            optionsView1.setCurrentItem(opt1Select);
        }
        if (options2Items != null) {
            optionsView2.setAdapter(new ArrayWheelAdapter<>(options2Items.get(opt1Select)));
            optionsView2.setCurrentItem(opt2Select);
        }
        if (options3Items != null) {
            optionsView3.setAdapter(new ArrayWheelAdapter<>(options3Items.get(opt1Select).get(opt2Select)));
            optionsView3.setCurrentItem(opt3Select);
        }
    }
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        applyLineSpacing();
    }
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        applyDividerColor();
    }
    public void setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        applyDividerType();
    }
    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        applyTextColorCenter();
    }
    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        applyTextColorOut();
    }
    public void setCenterLabel(boolean isCenterLabel) {
        optionsView1.isCenterLabel(isCenterLabel);
        optionsView2.isCenterLabel(isCenterLabel);
        optionsView3.isCenterLabel(isCenterLabel);
    }
    public void setOptionsSelectChangeListener(OnOptionsSelectChangeListener optionsSelectChangeListener) {
        this.optionsSelectChangeListener = optionsSelectChangeListener;
    }
}
