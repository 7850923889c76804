/*
 * Filters one frame's barcode detections and reports them to the controller's result listener. In
 * no-duplicates mode, the sorted raw values are compared with the last stored set, and an
 * identical set stops processing early. Each code is then kept only when no scan window is set or
 * its bounds lie inside the window scaled to the frame. When there are matches and the controller
 * asks for images, the YUV planes are packed into one direct buffer and converted to RGBA with a
 * RenderScript intrinsic. The result is then rotated and PNG-encoded before being reported
 * alongside the codes. The only state carried across frames is the controller's lastValues.
 */
package app.imageconvert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import androidx.camera.core.impl.d0_2;

import barcode.DetectedCode;

import camera.FrameInfo;

import functions.ResultFunction;

import holder.ObjectSlots;

import kotlin.Unit;
import kotlin.math.MathKt;

import modes.DetectionMode;

import preview.CameraHandle;

import support.BarcodeMapper;
import support.BufferRows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FrameResultProcessor implements ResultFunction {

	public final ScannerController state;
	public final FrameInfo imageProxy;
	public final Image image;

	public FrameResultProcessor(ScannerController state, FrameInfo imageProxy, Image image) {
		this.state = state;
		this.imageProxy = imageProxy;
		this.image = image;
	}

	@Override
	public final Object analyzeResults(Object results) {
		ScannerController controller = this.state;
		FrameInfo frame = this.imageProxy;
		Image frameImage = this.image;
		List codes = (List) results;
		boolean insideWindow = false;
		// Example: a frame seeing "b" then "a" gives ["a","b"], which is stored and reported, and
		// a later frame with the same pair returns here. Empty lists are never stored, so the pair
		// stays suppressed even after a frame with no codes.
		if (controller.detectionMode == DetectionMode.NO_DUPLICATES) {
			ArrayList rawValues = new ArrayList<>();
			for (DetectedCode code : (Iterable<DetectedCode>) codes) {
				String rawValue = code.data.getRawValue();
				if (rawValue != null) {
					rawValues.add(rawValue);
				}
			}

			List sortedValues;
			// Zero or one value needs no sort. Longer lists are sorted in natural string order, so
			// detection order cannot change the comparison.
			if (rawValues.size() <= 1) {
				sortedValues = new ArrayList<>(rawValues);
			} else {
				Object[] values = rawValues.toArray(new Comparable[0]);
				Comparable[] comparables = (Comparable[]) values;
				if (comparables.length > 1) {
					Arrays.sort(comparables);
				}
				sortedValues = Arrays.asList(values);
			}

			// the same set of codes as last time is reported only once
			if (sortedValues.equals(controller.lastValues)) {
				return Unit.INSTANCE;
			}

			if (!sortedValues.isEmpty()) {
				controller.lastValues = sortedValues;
			}
		}

		ArrayList matches = new ArrayList<>();
		for (DetectedCode code : (List<DetectedCode>) codes) {
			List scanWindow = controller.scanWindow;
			if (scanWindow == null) {
				matches.add(BarcodeMapper.toMap(code));
				continue;
			}

			Rect bounds = code.bounds;
			// When a window is set, a code without bounds never matches, because insideWindow
			// stays false.
			if (bounds != null) {
				try {
					// the scan window is given as fractions of the frame size
					float frameWidth = frame.width;
					float frameHeight = frame.height;
					// Example: a window of 0.1, 0.2, 0.9, 0.8 on a 640 by 480 frame gives Rect(64,
					// 96, 576, 384), and the code's bounds must lie wholly inside it. roundToInt
					// throws IllegalArgumentException on NaN, which drops the code.
					int left = MathKt.roundToInt(((Number) scanWindow.get(0)).floatValue() * frameWidth);
					int top = MathKt.roundToInt(((Number) scanWindow.get(1)).floatValue() * frameHeight);
					int right = MathKt.roundToInt(((Number) scanWindow.get(2)).floatValue() * frameWidth);
					int bottom = MathKt.roundToInt(((Number) scanWindow.get(3)).floatValue() * frameHeight);
					insideWindow = new Rect(left, top, right, bottom).contains(bounds);
				} catch (IllegalArgumentException e) {
					insideWindow = false;
				}
			}

			if (insideWindow) {
				matches.add(BarcodeMapper.toMap(code));
			}
			// Reset so each code is judged on its own bounds alone.
			insideWindow = false;
		}

		if (!matches.isEmpty()) {
			if (!controller.returnImage) {
				// Without an image, the png, width and height arguments are all null.
				controller.resultListener.onResults(matches, null, null, null);
			} else {
				Bitmap bitmap = Bitmap.createBitmap(frameImage.getWidth(), frameImage.getHeight(), Bitmap.Config.ARGB_8888);
				Context applicationContext = controller.host.getApplicationContext();
				// Slots first through sixth hold the RenderScript context, the intrinsic, the
				// packed buffer, a byte copy, and the input and output allocations.
				ObjectSlots converter = new ObjectSlots();
				RenderScript rs = RenderScript.create(applicationContext);
				converter.first = rs;
				converter.second = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
				converter.fourth = new byte[0];
				synchronized (converter) {
					ByteBuffer yuvBuffer = (ByteBuffer) converter.third;
					int width = frameImage.getWidth();
					int height = frameImage.getHeight();
					Image.Plane yp = frameImage.getPlanes()[0];
					ByteBuffer yBuffer = yp.getBuffer();
					int yRowStride = yp.getRowStride();
					int yPixelStride = yp.getPixelStride();
					int uvWidth = width / 2;
					int uvHeight = height / 2;
					Image.Plane up = frameImage.getPlanes()[1];
					ByteBuffer uBuffer = up.getBuffer();
					int uRowStride = up.getRowStride();
					int uPixelStride = up.getPixelStride();
					Image.Plane vp = frameImage.getPlanes()[2];
					ByteBuffer vBuffer = vp.getBuffer();
					int vRowStride = vp.getRowStride();
					int vPixelStride = vp.getPixelStride();
					// Only a Y pixel stride of 1 is accepted, and U and V strides must be
					// identical and equal to 1 or 2. Anything else throws before any byte is
					// copied.
					if (yPixelStride != 1) {
						throw new IllegalArgumentException("Pixel stride for Y plane must be 1 but got " + yPixelStride + " instead.");
					}

					if (uPixelStride != vPixelStride || uRowStride != vRowStride) {
						throw new IllegalArgumentException("U and V planes must have the same pixel and row strides but got pixel="
								+ uPixelStride + " row=" + uRowStride + " for U and pixel=" + vPixelStride + " and row="
								+ vRowStride + " for V");
					}

					if (uPixelStride != 1 && uPixelStride != 2) {
						throw new IllegalArgumentException("Supported pixel strides for U and V planes are 1 and 2");
					}

					// YUV_420_888 has planar chroma, NV21 interleaved chroma
					int yuvFormat;
					if (uPixelStride == 1) {
						yuvFormat = ImageFormat.YUV_420_888;
					} else {
						yuvFormat = ImageFormat.NV21;
					}

					int imageWidth = frameImage.getWidth();
					// Example: 640 by 480 needs 307200 luma bytes plus two 76800-byte chroma
					// planes, 460800 in all. A held buffer is reused only if it is direct,
					// writable and at least that large.
					int yuvSize = frameImage.getHeight() * imageWidth * 3 / 2;
					if (yuvBuffer == null || (yuvBuffer.capacity() < yuvSize || yuvBuffer.isReadOnly() || !yuvBuffer.isDirect())) {
						yuvBuffer = ByteBuffer.allocateDirect(yuvSize);
					}

					yuvBuffer.rewind();
					int yPlaneSize = width * height;
					int uvPlaneSize = uvWidth * uvHeight;
					// Rows wider than the image carry padding, so each row is taken with copyRow
					// at offset row times stride and length width. With width 640 and stride 704,
					// row 2 starts at byte 1408.
					if (yRowStride > width) {
						if (yPixelStride != 1) {
							throw new IllegalArgumentException("use removePaddingCompact with pixelStride == 1");
						}
						yuvBuffer.position(0);
						for (int row = 0; row < height; row++) {
							yuvBuffer.put(BufferRows.copyRow(row * yRowStride, yBuffer, width));
						}
					} else {
						yuvBuffer.position(0);
						yuvBuffer.put(yBuffer);
					}

					if (yuvFormat == ImageFormat.YUV_420_888) {
						if (uRowStride > uvWidth) {
							if (uPixelStride != 1) {
								throw new IllegalArgumentException("use removePaddingCompact with pixelStride == 1");
							}
							// Planar layout puts U right after luma and V after U. For 640 by 480,
							// that is offsets 307200 and 384000.
							yuvBuffer.position(yPlaneSize);
							for (int row = 0; row < uvHeight; row++) {
								yuvBuffer.put(BufferRows.copyRow(row * uRowStride, uBuffer, uvWidth));
							}
							int vOffset = yPlaneSize + uvPlaneSize;
							if (vPixelStride != 1) {
								throw new IllegalArgumentException("use removePaddingCompact with pixelStride == 1");
							}
							yuvBuffer.position(vOffset);
							for (int row = 0; row < uvHeight; row++) {
								yuvBuffer.put(BufferRows.copyRow(row * vRowStride, vBuffer, uvWidth));
							}
						} else {
							yuvBuffer.position(yPlaneSize);
							yuvBuffer.put(uBuffer);
							yuvBuffer.position(yPlaneSize + uvPlaneSize);
							yuvBuffer.put(vBuffer);
						}
					} else {
						// Interleaved layout follows NV21 order, V first, with chroma rows of
						// uvWidth*2 bytes. With padding, every row but the last comes from the V
						// buffer. The last row is read from the U buffer one byte before its row
						// start.
						int interleavedRow = uvWidth * 2;
						if (uRowStride > interleavedRow) {
							if (uPixelStride != 2) {
								throw new IllegalArgumentException("use removePaddingNotCompact pixelStride == 2");
							}
							yuvBuffer.position(yPlaneSize);
							uvHeight--;
							for (int row = 0; row < uvHeight; row++) {
								yuvBuffer.put(BufferRows.copyRow(row * uRowStride, vBuffer, interleavedRow));
							}
							yuvBuffer.put(BufferRows.copyRow(uvHeight * uRowStride - 1, uBuffer, interleavedRow));
						} else {
							yuvBuffer.position(yPlaneSize);
							// Without padding, the V buffer is trimmed by copyRow when it is
							// longer than uvHeight times stride minus one. The last U byte is then
							// written by absolute index into the buffer's final slot. Example: 240
							// chroma rows at stride 640 give 153599, plus that one byte.
							int interleavedSize = uvHeight * vRowStride - 1;
							yuvBuffer.put(vBuffer.capacity() > interleavedSize ? BufferRows.copyRow(0, vBuffer, interleavedSize) : vBuffer);
							byte lastU = uBuffer.get(uBuffer.capacity() - 1);
							yuvBuffer.put(yuvBuffer.capacity() - 1, lastU);
						}
					}

					// Rewound so the read into the byte array starts at the first luma byte.
					yuvBuffer.rewind();
					converter.third = yuvBuffer;
					Allocation input = (Allocation) converter.fifth;
					boolean recreate;
					if (input != null && input.getType().getX() == frameImage.getWidth()) {
						input = (Allocation) converter.fifth;
						if (input.getType().getY() == frameImage.getHeight()) {
							input = (Allocation) converter.fifth;
							if (input.getType().getYuv() == yuvFormat && ((byte[]) converter.fourth).length != yuvBuffer.capacity()) {
								recreate = false;
							} else {
								recreate = true;
							}
						} else {
							recreate = true;
						}
					} else {
						recreate = true;
					}

					// New allocations match the frame size: a U8 input tagged with the YUV format
					// and an RGBA_8888 output. The new byte array is as long as the buffer, so the
					// read below fills it exactly.
					if (recreate) {
						RenderScript inputScript = (RenderScript) converter.first;
						Element element = Element.U8(inputScript);
						Type.Builder builder = new Type.Builder(inputScript, element).setX(frameImage.getWidth()).setY(frameImage.getHeight())
								.setYuvFormat(yuvFormat);
						converter.fifth = Allocation.createTyped((RenderScript) converter.first, builder.create(), 1);
						converter.fourth = new byte[yuvBuffer.capacity()];
						RenderScript outputScript = (RenderScript) converter.first;
						Element outputElement = Element.RGBA_8888(outputScript);
						Type.Builder outputBuilder = new Type.Builder(outputScript, outputElement).setX(frameImage.getWidth()).setY(frameImage.getHeight());
						converter.sixth = Allocation.createTyped((RenderScript) converter.first, outputBuilder.create(), 1);
					}

					yuvBuffer.get((byte[]) converter.fourth);
					Allocation yuvInput = (Allocation) converter.fifth;
					yuvInput.copyFrom((byte[]) converter.fourth);
					yuvInput = (Allocation) converter.fifth;
					yuvInput.copyFrom((byte[]) converter.fourth);
					((ScriptIntrinsicYuvToRGB) converter.second).setInput((Allocation) converter.fifth);
					((ScriptIntrinsicYuvToRGB) converter.second).forEach((Allocation) converter.sixth);
					Allocation rgbOutput = (Allocation) converter.sixth;
					rgbOutput.copyTo(bitmap);
					// The context and its objects are made for this frame alone.
					((Allocation) converter.fifth).destroy();
					rgbOutput.destroy();
					((ScriptIntrinsicYuvToRGB) converter.second).destroy();
					rs.destroy();
				}

				CameraHandle camera = controller.camera;
				float rotation;
				d0_2 cameraInfo;
				// Without a camera or its info, 90 degrees is used.
				if (camera != null && (cameraInfo = camera.session.cameraInfo) != null) {
					rotation = cameraInfo.a.c();
				} else {
					rotation = 90.0F;
				}

				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				// At 90 degrees, a 640 by 480 frame becomes 480 by 640, and the listener receives
				// these rotated sizes.
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value does not change the bytes.
				rotated.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] png = stream.toByteArray();
				int width = rotated.getWidth();
				int height = rotated.getHeight();
				// Width and height are read first, because a recycled bitmap can no longer be
				// used.
				rotated.recycle();
				controller.resultListener.onResults(matches, png, width, height);
			}
		}

		return Unit.INSTANCE;
	}
}
