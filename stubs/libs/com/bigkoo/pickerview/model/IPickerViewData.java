// Stand-in for com.bigkoo.pickerview (Android-PickerView): an item that names the text the options picker shows for it.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
