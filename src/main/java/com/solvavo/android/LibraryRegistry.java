package com.solvavo.android;

import com.solvavo.api.KeyPairCryptoLib;
import com.solvavo.js.api.KeyChainLib;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;

import app.layout.FilterFactoryLib;

public final class LibraryRegistry {
	private static ArrayList<Library> libraryList = new ArrayList();
	private static Library[] cachedLibraries = null;
	private static Library[] libraries;
  
	public static Library[] getLibraries() {
		Library[] result;
		if(cachedLibraries == null) {
			if(libraries == null) {
				// the empty slot is kept so later libraries keep their index
				// a library not yet in the build stands as null with its entry in a comment; the
				// loaders skip null entries.
				libraries = new Library[]{
						null /* new com.solvavo.js.api.FirstLibrary() */,
						null /* new com.solvavo.js.api.SecondLibrary() */,
						null /* new com.solvavo.js.api.ThirdLibrary() */,
						null /* new com.solvavo.js.api.FourthLibrary() */,
						null /* new com.solvavo.js.api.FifthLibrary() */,
						null /* new com.solvavo.js.api.SixthLibrary() */,
						null /* new com.solvavo.js.api.SeventhLibrary() */,
						null /* new com.solvavo.api.EighthLibrary(KonyMain.getAppContext()) */,
						null /* new com.solvavo.js.api.NinthLibrary() */,
						null /* new com.solvavo.js.api.TenthLibrary() */,
						null /* new com.solvavo.js.api.GlobalLib() */,
						null /* new com.solvavo.js.api.TwelfthLibrary() */,
						null /* new com.solvavo.js.api.ThirteenthLibrary() */,
						null /* new com.solvavo.js.api.FourteenthLibrary() */,
						null /* new com.solvavo.js.api.FifteenthLibrary() */,
						null /* new com.solvavo.js.api.SixteenthLibrary() */,
						null /* new com.solvavo.js.api.SeventeenthLibrary() */,
						null,
						null /* new com.solvavo.js.api.NineteenthLibrary() */,
						null /* new com.solvavo.js.api.TwentiethLibrary() */,
						null /* new com.solvavo.js.api.TwentyFirstLibrary() */,
						null /* new com.solvavo.js.api.TwentySecondLibrary() */,
						null /* new com.solvavo.js.api.TwentyThirdLibrary() */,
						null /* new com.solvavo.js.api.TwentyFourthLibrary() */,
						null /* new com.solvavo.js.api.TwentyFifthLibrary() */,
						null /* new com.solvavo.js.api.TwentySixthLibrary() */,
						null /* new com.solvavo.js.api.TwentySeventhLibrary() */,
						null /* new com.solvavo.js.api.TwentyEighthLibrary() */,
						null /* new com.solvavo.js.api.TwentyNinthLibrary() */,
						null /* new com.solvavo.js.api.ThirtiethLibrary() */,
						null /* new com.solvavo.js.api.ThirtyFirstLibrary() */,
						null /* new com.solvavo.js.api.ThirtySecondLibrary() */,
						null /* new com.solvavo.js.api.ThirtyThirdLibrary() */,
						null /* new com.solvavo.js.api.ThirtyFourthLibrary() */,
						null /* new com.solvavo.js.api.ThirtyFifthLibrary() */,
						null /* new com.solvavo.js.api.ThirtySixthLibrary() */,
						null /* new com.solvavo.api.ThirtySeventhLibrary() */,
						null /* new com.solvavo.api.LocalAuthenticationLib(KonyMain.getAppContext()) */,
						new KeyPairCryptoLib(KonyMain.getAppContext()),
						null /* new com.solvavo.js.api.FortiethLibrary() */,
						null /* new com.solvavo.js.api.FortyFirstLibrary() */,
						null /* new com.solvavo.js.api.FortySecondLibrary() */,
						null /* new com.solvavo.api.FortyThirdLibrary() */,
						new KeyChainLib(),
						null /* new com.solvavo.js.api.AccelerometerLib() */,
						null /* new com.solvavo.js.api.VibrationLib() */,
						null /* new com.solvavo.js.api.RuntimePermissionsLib() */,
						null /* new com.solvavo.js.api.FortyEighthLibrary() */,
						null /* new com.solvavo.api.FortyNinthLibrary() */,
						null /* new com.solvavo.js.api.FiftiethLibrary() */,
						null /* new com.solvavo.js.api.FiftyFirstLibrary() */,
						null /* new com.solvavo.js.api.FiftySecondLibrary() */,
						null /* new com.solvavo.js.api.MetricsLib() */,
						null /* new com.solvavo.js.api.FiftyFourthLibrary() */,
						null /* new com.solvavo.js.api.FiftyFifthLibrary() */,
						null /* new com.solvavo.js.api.FiftySixthLibrary() */,
						null /* new com.solvavo.js.api.FiftySeventhLibrary() */,
						null /* new app.layout.ImageFactoryLib() */,
						null /* new app.layout.ImageLib() */,
						new FilterFactoryLib(),
						null /* new app.layout.FilterLib() */,
						null /* new com.solvavo.js.api.SixtySecondLibrary() */,
						null /* new com.solvavo.js.api.SixtyThirdLibrary() */,
						null /* new com.solvavo.js.api.SixtyFourthLibrary(KonyMain.getAppContext()) */,
						null /* new com.solvavo.api.SixtyFifthLibrary() */,
						null /* new com.solvavo.js.api.SixtySixthLibrary() */,
						null /* new app.layout.SixtySeventhLibrary() */,
						null /* new app.layout.SixtyEighthLibrary() */,
						null /* new app.layout.SixtyNinthLibrary() */,
						null /* new com.solvavo.js.api.SeventiethLibrary() */,
						null /* new com.solvavo.js.api.SeventyFirstLibrary() */,
						null /* new app.layout.MediaFactoryLib() */,
						null /* new app.layout.MediaLib() */,
						null /* new app.layout.RecordLib() */,
						null /* new com.solvavo.js.api.SeventyFifthLibrary() */,
						null /* new app.layout.SeventySixthLibrary() */,
						null /* new com.solvavo.js.api.SeventySeventhLibrary() */,
						null /* new com.solvavo.js.api.SeventyEighthLibrary() */,
						null /* new com.solvavo.js.api.SeventyNinthLibrary() */,
						null /* new com.solvavo.js.api.EightiethLibrary() */,
						null /* new com.solvavo.js.api.EightyFirstLibrary() */,
						null /* new com.solvavo.js.api.EightySecondLibrary() */,
						null /* new com.solvavo.js.api.EightyThirdLibrary() */,
						null /* new com.solvavo.js.api.EightyFourthLibrary() */,
						null /* new com.solvavo.js.api.EightyFifthLibrary() */ };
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
