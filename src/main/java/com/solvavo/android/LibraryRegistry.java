package com.solvavo.android;

import com.solvavo.api.EighthLibrary;
import com.solvavo.api.FortyNinthLibrary;
import com.solvavo.api.FortyThirdLibrary;
import com.solvavo.api.SixtyFifthLibrary;
import com.solvavo.api.LocalAuthenticationLib;
import com.solvavo.api.KeyPairCryptoLib;
import com.solvavo.api.ThirtySeventhLibrary;
import com.solvavo.js.api.EightiethLibrary;
import com.solvavo.js.api.EightyFifthLibrary;
import com.solvavo.js.api.EightyFirstLibrary;
import com.solvavo.js.api.EightyFourthLibrary;
import com.solvavo.js.api.EightySecondLibrary;
import com.solvavo.js.api.EightyThirdLibrary;
import com.solvavo.js.api.FifteenthLibrary;
import com.solvavo.js.api.FiftiethLibrary;
import com.solvavo.js.api.FiftyFifthLibrary;
import com.solvavo.js.api.FiftyFirstLibrary;
import com.solvavo.js.api.FiftyFourthLibrary;
import com.solvavo.js.api.FiftySecondLibrary;
import com.solvavo.js.api.FiftySeventhLibrary;
import com.solvavo.js.api.FiftySixthLibrary;
import com.solvavo.js.api.FifthLibrary;
import com.solvavo.js.api.FirstLibrary;
import com.solvavo.js.api.FortiethLibrary;
import com.solvavo.js.api.FortyEighthLibrary;
import com.solvavo.js.api.AccelerometerLib;
import com.solvavo.js.api.FortyFirstLibrary;
import com.solvavo.js.api.KeyChainLib;
import com.solvavo.js.api.FortySecondLibrary;
import com.solvavo.js.api.RuntimePermissionsLib;
import com.solvavo.js.api.VibrationLib;
import com.solvavo.js.api.FourteenthLibrary;
import com.solvavo.js.api.FourthLibrary;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.MetricsLib;
import com.solvavo.js.api.NineteenthLibrary;
import com.solvavo.js.api.NinthLibrary;
import com.solvavo.js.api.SecondLibrary;
import com.solvavo.js.api.SeventeenthLibrary;
import com.solvavo.js.api.SeventhLibrary;
import com.solvavo.js.api.SeventiethLibrary;
import com.solvavo.js.api.SeventyEighthLibrary;
import com.solvavo.js.api.SeventyFifthLibrary;
import com.solvavo.js.api.SeventyFirstLibrary;
import com.solvavo.js.api.SeventyNinthLibrary;
import com.solvavo.js.api.SeventySeventhLibrary;
import com.solvavo.js.api.SixteenthLibrary;
import com.solvavo.js.api.SixthLibrary;
import com.solvavo.js.api.SixtyFourthLibrary;
import com.solvavo.js.api.SixtySecondLibrary;
import com.solvavo.js.api.SixtySixthLibrary;
import com.solvavo.js.api.SixtyThirdLibrary;
import com.solvavo.js.api.TenthLibrary;
import com.solvavo.js.api.ThirdLibrary;
import com.solvavo.js.api.ThirteenthLibrary;
import com.solvavo.js.api.ThirtiethLibrary;
import com.solvavo.js.api.ThirtyFifthLibrary;
import com.solvavo.js.api.ThirtyFirstLibrary;
import com.solvavo.js.api.ThirtyFourthLibrary;
import com.solvavo.js.api.ThirtySecondLibrary;
import com.solvavo.js.api.ThirtySixthLibrary;
import com.solvavo.js.api.ThirtyThirdLibrary;
import com.solvavo.js.api.TwelfthLibrary;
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
import app.layout.SixtyEighthLibrary;
import app.layout.SixtyNinthLibrary;
import app.layout.SixtySeventhLibrary;

public final class LibraryRegistry {
	private static ArrayList<Library> libraryList = new ArrayList();
	private static Library[] cachedLibraries = null;
	private static Library[] libraries;
  
	public static Library[] getLibraries() {
		Library[] result;
		if(cachedLibraries == null) {
			if(libraries == null) {
				// the empty slot is kept so later libraries keep their index
				libraries = new Library[]{ new FirstLibrary(), new SecondLibrary(), new ThirdLibrary(), new FourthLibrary(), new FifthLibrary(), new SixthLibrary(), new SeventhLibrary(), new EighthLibrary(KonyMain.getAppContext()), new NinthLibrary(), new TenthLibrary(), new GlobalLib(), new TwelfthLibrary(), new ThirteenthLibrary(), new FourteenthLibrary(), new FifteenthLibrary(), new SixteenthLibrary(), new SeventeenthLibrary(), null, new NineteenthLibrary(), new TwentiethLibrary(), new TwentyFirstLibrary(), new TwentySecondLibrary(), new TwentyThirdLibrary(), new TwentyFourthLibrary(), new TwentyFifthLibrary(), new TwentySixthLibrary(), new TwentySeventhLibrary(), new TwentyEighthLibrary(), new TwentyNinthLibrary(), new ThirtiethLibrary(), new ThirtyFirstLibrary(), new ThirtySecondLibrary(), new ThirtyThirdLibrary(), new ThirtyFourthLibrary(), new ThirtyFifthLibrary(), new ThirtySixthLibrary(), new ThirtySeventhLibrary(), new LocalAuthenticationLib(KonyMain.getAppContext()), new KeyPairCryptoLib(KonyMain.getAppContext()), new FortiethLibrary(), new FortyFirstLibrary(), new FortySecondLibrary(), new FortyThirdLibrary(), new KeyChainLib(), new AccelerometerLib(), new VibrationLib(), new RuntimePermissionsLib(), new FortyEighthLibrary(), new FortyNinthLibrary(), new FiftiethLibrary(), new FiftyFirstLibrary(), new FiftySecondLibrary(), new MetricsLib(), new FiftyFourthLibrary(), new FiftyFifthLibrary(), new FiftySixthLibrary(), new FiftySeventhLibrary(), new ImageFactoryLib(), new ImageLib(), new FilterFactoryLib(), new FilterLib(), new SixtySecondLibrary(), new SixtyThirdLibrary(), new SixtyFourthLibrary(KonyMain.getAppContext()), new SixtyFifthLibrary(), new SixtySixthLibrary(), new SixtySeventhLibrary(), new SixtyEighthLibrary(), new SixtyNinthLibrary(), new SeventiethLibrary(), new SeventyFirstLibrary(), new MediaFactoryLib(), new MediaLib(), new RecordLib(), new SeventyFifthLibrary(), new SeventySixthLibrary(), new SeventySeventhLibrary(), new SeventyEighthLibrary(), new SeventyNinthLibrary(), new EightiethLibrary(), new EightyFirstLibrary(), new EightySecondLibrary(), new EightyThirdLibrary(), new EightyFourthLibrary(), new EightyFifthLibrary() };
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
