package com.solvavo.android;

import com.solvavo.api.EighthLibrary;
import com.solvavo.api.FortyNinthLibrary;
import com.solvavo.api.IoUnzipLibrary;
import com.solvavo.api.SixtyFifthLibrary;
import com.solvavo.api.LocalAuthenticationLib;
import com.solvavo.api.KeyPairCryptoLib;
import com.solvavo.api.ConstantsLibrary;
import com.solvavo.js.api.EightiethLibrary;
import com.solvavo.js.api.EightyFifthLibrary;
import com.solvavo.js.api.EightyFirstLibrary;
import com.solvavo.js.api.EightyFourthLibrary;
import com.solvavo.js.api.EightySecondLibrary;
import com.solvavo.js.api.EightyThirdLibrary;
import com.solvavo.js.api.NativeContainerLib;
import com.solvavo.js.api.LocalNotificationLib;
import com.solvavo.js.api.PaymentLib;
import com.solvavo.js.api.NotificationSettingsLib;
import com.solvavo.js.api.ApmMetricsLib;
import com.solvavo.js.api.FiftySecondLibrary;
import com.solvavo.js.api.WearableLibraryBridge;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.js.api.FifthLibrary;
import com.solvavo.js.api.FirstLibrary;
import com.solvavo.js.api.MapLib;
import com.solvavo.js.api.FortyEighthLibrary;
import com.solvavo.js.api.AccelerometerLib;
import com.solvavo.js.api.MapServiceLib;
import com.solvavo.js.api.KeyChainLib;
import com.solvavo.js.api.FortySecondLibrary;
import com.solvavo.js.api.RuntimePermissionsLib;
import com.solvavo.js.api.VibrationLib;
import com.solvavo.js.api.ImageOverlayLib;
import com.solvavo.js.api.FourthLibrary;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.MetricsLib;
import com.solvavo.js.api.NineteenthLibrary;
import com.solvavo.js.api.LanguageLib;
import com.solvavo.js.api.SecondLibrary;
import com.solvavo.js.api.SeventeenthLibrary;
import com.solvavo.js.api.SeventhLibrary;
import com.solvavo.js.api.DomParserLib;
import com.solvavo.js.api.SeventyEighthLibrary;
import com.solvavo.js.api.ReactNativeLib;
import com.solvavo.js.api.SeventyFirstLibrary;
import com.solvavo.js.api.SeventyNinthLibrary;
import com.solvavo.js.api.SeventySeventhLibrary;
import com.solvavo.js.api.SixteenthLibrary;
import com.solvavo.js.api.SixthLibrary;
import com.solvavo.js.api.SixtyFourthLibrary;
import com.solvavo.js.api.SixtySecondLibrary;
import com.solvavo.js.api.HttpRequestLib;
import com.solvavo.js.api.SixtyThirdLibrary;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.ThirdLibrary;
import com.solvavo.js.api.TextBox2Lib;
import com.solvavo.js.api.ThirtiethLibrary;
import com.solvavo.js.api.ThirtyFifthLibrary;
import com.solvavo.js.api.ThirtyFirstLibrary;
import com.solvavo.js.api.ThirtyFourthLibrary;
import com.solvavo.js.api.ThirtySecondLibrary;
import com.solvavo.js.api.ThirtySixthLibrary;
import com.solvavo.js.api.ThirtyThirdLibrary;
import com.solvavo.js.api.ToastLib;
import com.solvavo.js.api.TwentiethLibrary;
import com.solvavo.js.api.TwentyEighthLibrary;
import com.solvavo.js.api.TwentyFifthLibrary;
import com.solvavo.js.api.TwentyFirstLibrary;
import com.solvavo.js.api.TwentyFourthLibrary;
import com.solvavo.js.api.TwentyNinthLibrary;
import com.solvavo.js.api.TwentySecondLibrary;
import com.solvavo.js.api.TwentySeventhLibrary;
import com.solvavo.js.api.TwentySixthLibrary;
import com.solvavo.js.api.TwentyThirdLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;

import app.layout.FilterFactoryLib;
import app.layout.FilterLib;
import app.layout.ImageFactoryLib;
import app.layout.ImageLib;
import app.layout.MediaFactoryLib;
import app.layout.MediaLib;
import app.layout.RecordLib;
import app.layout.SeventySixthLibrary;
import app.layout.DomDocumentLibrary;
import app.layout.UploadLibrary;
import app.layout.NetworkLibrary;

public final class LibraryRegistry {
	private static ArrayList<Library> libraryList = new ArrayList();
	private static Library[] cachedLibraries = null;
	private static Library[] libraries;
  
	public static Library[] getLibraries() {
		Library[] result;
		if(cachedLibraries == null) {
			if(libraries == null) {
				// the empty slot is kept so later libraries keep their index
				libraries = new Library[]{ new FirstLibrary(), new SecondLibrary(), new ThirdLibrary(), new FourthLibrary(), new FifthLibrary(), new SixthLibrary(), new SeventhLibrary(), new EighthLibrary(KonyMain.getAppContext()), new LanguageLib(), new MvcLib(), new GlobalLib(), new ToastLib(), new TextBox2Lib(), new ImageOverlayLib(), new NativeContainerLib(), new SixteenthLibrary(), new SeventeenthLibrary(), null, new NineteenthLibrary(), new TwentiethLibrary(), new TwentyFirstLibrary(), new TwentySecondLibrary(), new TwentyThirdLibrary(), new TwentyFourthLibrary(), new TwentyFifthLibrary(), new TwentySixthLibrary(), new TwentySeventhLibrary(), new TwentyEighthLibrary(), new TwentyNinthLibrary(), new ThirtiethLibrary(), new ThirtyFirstLibrary(), new ThirtySecondLibrary(), new ThirtyThirdLibrary(), new ThirtyFourthLibrary(), new ThirtyFifthLibrary(), new ThirtySixthLibrary(), new ConstantsLibrary(), new LocalAuthenticationLib(KonyMain.getAppContext()), new KeyPairCryptoLib(KonyMain.getAppContext()), new MapLib(), new MapServiceLib(), new FortySecondLibrary(), new IoUnzipLibrary(), new KeyChainLib(), new AccelerometerLib(), new VibrationLib(), new RuntimePermissionsLib(), new FortyEighthLibrary(), new FortyNinthLibrary(), new LocalNotificationLib(), new NotificationSettingsLib(), new FiftySecondLibrary(), new MetricsLib(), new ApmMetricsLib(), new PaymentLib(), new RawBytesLib(), new WearableLibraryBridge(), new ImageFactoryLib(), new ImageLib(), new FilterFactoryLib(), new FilterLib(), new SixtySecondLibrary(), new SixtyThirdLibrary(), new SixtyFourthLibrary(KonyMain.getAppContext()), new SixtyFifthLibrary(), new HttpRequestLib(), new NetworkLibrary(), new DomDocumentLibrary(), new UploadLibrary(), new DomParserLib(), new SeventyFirstLibrary(), new MediaFactoryLib(), new MediaLib(), new RecordLib(), new ReactNativeLib(), new SeventySixthLibrary(), new SeventySeventhLibrary(), new SeventyEighthLibrary(), new SeventyNinthLibrary(), new EightiethLibrary(), new EightyFirstLibrary(), new EightySecondLibrary(), new EightyThirdLibrary(), new EightyFourthLibrary(), new EightyFifthLibrary() };
				KonyJavaScriptVM.librariesLength = libraries.length;
				libraryList.addAll(Arrays.asList(libraries));
			}

			cachedLibraries = (Library[])libraryList.toArray(new Library[libraryList.size()]);
			result = cachedLibraries;
		} else {
			result = cachedLibraries;
		}

		return result;
	}
}
