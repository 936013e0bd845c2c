/*
 * Writes a two-slice MRI volume and a labels-and-key file to temporary files, then points a
 * TalairachReader at them. It checks that the slice images, the label list and the key image come
 * back holding the values that were written.
 */
package neurology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** The MRI reader's slices and labels, from files that the test writes. */
public class TalairachReaderTest {
	@Test
	public void readsTheChosenSliceAndTheLabels() throws Exception {
		File mri = File.createTempFile("mri", ".img"), nii = File.createTempFile("talairach", ".nii");
		mri.deleteOnExit();
		nii.deleteOnExit();
		// Two 181 by 217 slices at one byte per voxel: slice 0 is all 10 and slice 1 is all 20.
		byte[] volume = new byte[181 * 217 * 2];
		Arrays.fill(volume, 0, 181 * 217, (byte) 10);
		Arrays.fill(volume, 181 * 217, volume.length, (byte) 20);
		// Offset 5*181+7 is row 5, column 7 of slice 0, so getSample(7, 5) expects 99.
		volume[5 * 181 + 7] = 99;
		try (FileOutputStream os = new FileOutputStream(mri)) {
			os.write(volume);
		}
		try (FileOutputStream os = new FileOutputStream(nii)) {
			os.write(new byte[360]);
			// 360 zero bytes come before the label text, whose labels are split by newlines and
			// end at the NUL.
			os.write("*.*.Gray Matter\nLeft Cerebrum.Frontal Lobe\n\0".getBytes("US-ASCII"));
			// the key image follows the labels, 200 bytes and 152 of its lines on
			byte[] key = new byte[200 + 152 * 141 * 2 + 141 * 172 * 2];
			// Each key row is 141 two-byte values, so (2*141+3)*2 past the key's start is the
			// first byte of row 2, column 3, read back at (3, 2).
			key[200 + 152 * 141 * 2 + (2 * 141 + 3) * 2] = 7;
			os.write(key);
		}
		TalairachReader tr = new TalairachReader();
		tr.file = mri.getPath();
		tr.niiFile = nii.getPath();
		BufferedImage slice = (BufferedImage) tr.getSliceImage(0);
		assertEquals(181, slice.getWidth());
		assertEquals(217, slice.getHeight());
		assertEquals(99, slice.getRaster().getSample(7, 5, 0));
		assertEquals(10, slice.getRaster().getSample(0, 0, 0));
		assertArrayEquals(new String[] {"*.*.Gray Matter", "Left Cerebrum.Frontal Lobe"}, tr.labels);
		assertEquals(7, tr.mriKey.getRaster().getSample(3, 2, 0));
		assertEquals(20, ((BufferedImage) tr.getSliceImage(1)).getRaster().getSample(0, 0, 0));
	}
}
