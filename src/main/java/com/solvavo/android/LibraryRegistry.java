/*
 * Builds, once, the fixed array of Library objects handed to the JavaScript VM, and returns that
 * array on every later call. The first getLibraries call constructs each library and records the
 * array's full length in KonyJavaScriptVM.librariesLength. It then copies the entries into
 * libraryList and snapshots that list as cachedLibraries. Position in the array matters, because
 * the VM numbering follows array order.
 */
package com.solvavo.android;

import com.solvavo.api.KeyPairCryptoLib;
import com.solvavo.js.api.DomParserLib;
import com.solvavo.js.api.KeyChainLib;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;

import app.layout.DomDocumentLibrary;
import app.layout.FilterFactoryLib;
import app.layout.UploadLibrary;

public final class LibraryRegistry {
	/**
	 * Holds the same entries as libraries, nulls included, once getLibraries has run;
	 * cachedLibraries is an array copy of this list.
	 */
	private static ArrayList<Library> libraryList = new ArrayList();
	/**
	 * Non-null after the first getLibraries call; from then on every call returns this same array
	 * instance, so all callers share it and a change to one element is seen by all.
	 */
	private static Library[] cachedLibraries = null;
	/**
	 * Created only while still null, so the library constructors in the literal below run a single
	 * time.
	 */
	private static Library[] libraries;
  
	public static Library[] getLibraries() {
		Library[] result;
		if(cachedLibraries == null) {
			// Several constructors here take KonyMain.getAppContext(), so the application context
			// must be available before the first call. Example of slot keeping: index 17 is null,
			// so RadioButtonGroupLib stays at index 18.
			if(libraries == null) {
				// the empty slot is kept so later libraries keep their index
				// a library not yet in the build stands as null with its entry in a comment; the
				// loaders skip null entries.
				libraries = new Library[]{
						new com.solvavo.js.api.LabelLib(),
						new com.solvavo.js.api.ButtonLib(),
						new com.solvavo.js.api.TextBoxCreationLib(),
						new com.solvavo.js.api.TextAreaCreationLib(),
						new com.solvavo.js.api.FormCreationLib(),
						new com.solvavo.js.api.FlexContainerCreationLib(),
						new com.solvavo.js.api.FlexScrollContainerCreationLib(),
						com.solvavo.api.GlobalLibImpl.getMvcLibrary(),
						new com.solvavo.js.api.LanguageLib(),
						new com.solvavo.js.api.MvcLib(),
						new com.solvavo.js.api.GlobalLib(),
						new com.solvavo.js.api.ToastLib(),
						new com.solvavo.js.api.TextBox2Lib(),
						new com.solvavo.js.api.ImageOverlayLib(),
						new com.solvavo.js.api.NativeContainerLib(),
						new com.solvavo.js.api.LocationLib(),
						new com.solvavo.js.api.CheckBoxGroupLib(),
						null,
						new com.solvavo.js.api.RadioButtonGroupLib(),
						new com.solvavo.js.api.ListBoxLib(),
						new com.solvavo.js.api.PickerViewLib(),
						new com.solvavo.js.api.SliderLib(),
						new com.solvavo.js.api.SwitchLib(),
						new com.solvavo.js.api.CalendarLib(),
						new com.solvavo.js.api.ImageStripLib(),
						new com.solvavo.js.api.ImageGalleryLib(),
						new com.solvavo.js.api.CoverFlowLib(),
						new com.solvavo.js.api.TabPaneLib(),
						new com.solvavo.js.api.LineLib(),
						new com.solvavo.js.api.BottomSheetLib(),
						new com.solvavo.js.api.CanvasLib(),
						null /* new com.solvavo.js.api.ThirtySecondLibrary() */,
						null /* new com.solvavo.js.api.ThirtyThirdLibrary() */,
						new com.solvavo.js.api.SegmentLib(),
						new com.solvavo.js.api.CollectionViewLib(),
						new com.solvavo.js.api.BrowserLib(),
						new com.solvavo.api.ConstantsLibrary(),
						new com.solvavo.api.LocalAuthenticationLib(KonyMain.getAppContext()),
						new KeyPairCryptoLib(KonyMain.getAppContext()),
						new com.solvavo.js.api.MapLib(),
						new com.solvavo.js.api.MapServiceLib(),
						new com.solvavo.js.api.Chart2DLib(),
						new com.solvavo.api.IoUnzipLibrary(),
						new KeyChainLib(),
						new com.solvavo.js.api.AccelerometerLib(),
						new com.solvavo.js.api.VibrationLib(),
						new com.solvavo.js.api.RuntimePermissionsLib(),
						new com.solvavo.js.api.CameraLib(),
						new com.solvavo.api.WindowsLib(),
						new com.solvavo.js.api.LocalNotificationLib(),
						new com.solvavo.js.api.NotificationSettingsLib(),
						new com.solvavo.js.api.ReactNativeContainerLib(),
						new com.solvavo.js.api.MetricsLib(),
						new com.solvavo.js.api.ApmMetricsLib(),
						new com.solvavo.js.api.PaymentLib(),
						new com.solvavo.js.api.RawBytesLib(),
						new com.solvavo.js.api.WearableLibraryBridge(),
						new app.layout.ImageFactoryLib(),
						new app.layout.ImageLib(),
						new FilterFactoryLib(),
						new app.layout.FilterLib(),
						new com.solvavo.js.api.SMSLib(),
						null /* new com.solvavo.js.api.SixtyThirdLibrary() */,
						null /* new com.solvavo.js.api.SixtyFourthLibrary(KonyMain.getAppContext()) */,
						com.solvavo.api.GlobalLibImpl.getFlexContainerLibrary(),
						new com.solvavo.js.api.HttpRequestLib(),
						new app.layout.NetworkLibrary(),
						new DomDocumentLibrary(),
						new UploadLibrary(),
						new DomParserLib(),
						null /* new com.solvavo.js.api.SeventyFirstLibrary() */,
						new app.layout.MediaFactoryLib(),
						new app.layout.MediaLib(),
						new app.layout.RecordLib(),
						new com.solvavo.js.api.ReactNativeLib(),
						null /* new app.layout.SeventySixthLibrary() */,
						null /* new com.solvavo.js.api.LocalNotificationLib() */,
						null /* new com.solvavo.js.api.NotificationSettingsLib() */,
						null /* new com.solvavo.js.api.SeventyNinthLibrary() */,
						null /* new com.solvavo.js.api.EightiethLibrary() */,
						null /* new com.solvavo.js.api.EightyFirstLibrary() */,
						null /* new com.solvavo.js.api.EightySecondLibrary() */,
						null /* new com.solvavo.js.api.EightyThirdLibrary() */,
						null /* new com.solvavo.js.api.EightyFourthLibrary() */,
						null /* new com.solvavo.js.api.EightyFifthLibrary() */,
						// kony.io.File (the media libraries' files) and the "share" FFI
						new app.layout.FileLib(),
						new com.solvavo.ffi.N_share() };
				// The length counts every slot, null ones included, so the VM uses the same
				// numbering as the array.
				KonyJavaScriptVM.librariesLength = libraries.length;
				libraryList.addAll(Arrays.asList(libraries));
			}

			// toArray copies the list into a new array of its current size, which equals
			// libraries.length here because the list only ever receives this one batch.
			cachedLibraries = libraryList.toArray(new Library[libraryList.size()]);
			result = cachedLibraries;
		} else {
			result = cachedLibraries;
		}

		return result;
	}
}
