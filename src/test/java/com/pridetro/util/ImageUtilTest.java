/*
 * Checks two helpers: the drawable chosen for a loan type, given either as a Chinese character or
 * as its letter code, and the scaled preview decoded from an image file on disk.
 */
package com.pridetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.pridetro.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	@Test
	public void loanTypeIconsByNameOrCodeWithCreditAsDefault() {
		assertEquals(R.drawable.icon_qi, ImageUtil.getIconByType("企"));
		assertEquals(R.drawable.icon_ge, ImageUtil.getIconByType("ge"));
		assertEquals(R.drawable.icon_che, ImageUtil.getIconByType("车"));
		assertEquals(R.drawable.icon_fang, ImageUtil.getIconByType("fang"));
		assertEquals(R.drawable.icon_xin, ImageUtil.getIconByType("信"));
		// A null type gets the same icon as 信, so unknown input still shows an icon.
		assertEquals(R.drawable.icon_xin, ImageUtil.getIconByType(null));
	}

	@Test
	public void previewIsScaledDownAndNullForANonImage() throws Exception {
		// Writes a real 2000×1000 PNG to a temp file, so that computeImageSize has a path to
		// decode.
		File dir = new File(System.getProperty("java.io.tmpdir"));
		File photo = File.createTempFile("photo", ".png", dir);
		Bitmap big = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(photo);
		big.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bitmap preview = ImageUtil.computeImageSize(photo.getAbsolutePath());
		assertNotNull(preview);
		// The width must be at most 800 and twice the height, so the preview is shrunk but keeps
		// the 2:1 shape.
		assertTrue(preview.getWidth() <= 800 && preview.getWidth() * 2 == preview.getHeight() * 4);

		// A file with a .jpg name but text bytes must give null, so the extension alone does not
		// make a file count as an image.
		File text = File.createTempFile("note", ".jpg", dir);
		FileOutputStream textOut = new FileOutputStream(text);
		textOut.write("not an image".getBytes("UTF-8"));
		textOut.close();
		assertNull(ImageUtil.computeImageSize(text.getAbsolutePath()));
	}
}
