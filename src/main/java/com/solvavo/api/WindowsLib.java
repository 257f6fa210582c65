package com.solvavo.api;

import com.solvavo.js.api.BottomSheetLib;
import com.solvavo.js.api.BrowserLib;
import com.solvavo.js.api.ButtonLib;
import com.solvavo.js.api.CalendarLib;
import com.solvavo.js.api.CameraLib;
import com.solvavo.js.api.CanvasLib;
import com.solvavo.js.api.Chart2DLib;
import com.solvavo.js.api.CheckBoxGroupLib;
import com.solvavo.js.api.CollectionViewLib;
import com.solvavo.js.api.CoverFlowLib;
import com.solvavo.js.api.FlexContainerCreationLib;
import com.solvavo.js.api.FlexScrollContainerCreationLib;
import com.solvavo.js.api.FormCreationLib;
import com.solvavo.js.api.ImageGalleryLib;
import com.solvavo.js.api.ImageStripLib;
import com.solvavo.js.api.LabelLib;
import com.solvavo.js.api.LineLib;
import com.solvavo.js.api.ListBoxLib;
import com.solvavo.js.api.MapLib;
import com.solvavo.js.api.PickerViewLib;
import com.solvavo.js.api.RadioButtonGroupLib;
import com.solvavo.js.api.ReactNativeContainerLib;
import com.solvavo.js.api.SegmentLib;
import com.solvavo.js.api.SliderLib;
import com.solvavo.js.api.SwitchLib;
import com.solvavo.js.api.TabPaneLib;
import com.solvavo.js.api.TextAreaCreationLib;
import com.solvavo.js.api.TextBoxCreationLib;
import com.solvavo.js.api.ToastLib;
import com.solvavo.libintf.JSLibrary;

/**
 * The Lua script's widget constructors: window.Form2(basicConf, layoutConf, pspConf) and likewise
 * FlexContainer, FlexScrollContainer, Label, Button, TextBox2, TextArea2, CheckBoxGroup,
 * RadioButtonGroup, ListBox, PickerView, Slider, Switch, Calendar, HorizontalImageStrip,
 * ImageGallery, CoverFlow, TabPane, Line, SegmentedUI2, CollectionView, Browser, Map, Chart2D,
 * Camera, ReactNativeContainer, BottomSheet, Canvas, Toast (each named as the JavaScript class,
 * whose library makes the widget; not NativeContainer, a JavaScript widget). The widgets' methods
 * are the libraries' of their namespaces: FlexContainer (add, remove, ...) for the form and the
 * containers, mvc for showing a form.
 */
public final class WindowsLib implements com.solvavo.libintf.Library {
	private final JSLibrary[] creators = {new FormCreationLib(), new FlexContainerCreationLib(),
			new FlexScrollContainerCreationLib(), new LabelLib(), new ButtonLib(), new TextBoxCreationLib(),
			new TextAreaCreationLib(), new CheckBoxGroupLib(), new RadioButtonGroupLib(), new ListBoxLib(),
			new PickerViewLib(), new SliderLib(), new SwitchLib(),
			new CalendarLib(), new ImageStripLib(), new ImageGalleryLib(), new CoverFlowLib(), new TabPaneLib(), new LineLib(),
			new SegmentLib(), new CollectionViewLib(), new BrowserLib(), new MapLib(), new Chart2DLib(), new CameraLib(),
			new ReactNativeContainerLib(), new BottomSheetLib(), new CanvasLib(), new ToastLib()};
	private final String[] methodNames = new String[creators.length];

	public WindowsLib() {
		for (int i = 0; i < creators.length; i++) {
			String className = creators[i].getNameSpace();
			methodNames[i] = className.substring(className.lastIndexOf('.') + 1);
		}
	}

	@Override
	public final Object[] execute(int methodId, Object[] args) {
		return new Object[] {creators[methodId].createInstance(args, 0L)};
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "window";
	}
}
