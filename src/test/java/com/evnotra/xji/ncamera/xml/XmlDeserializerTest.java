/*
 * Checks XmlDeserializer turning multistatus XML into MultiStatus beans. Repeated elements become
 * list entries and values are kept as strings. Unknown elements are skipped together with their
 * content, including one that nests an element with its own name. Input that is not XML leaves no
 * result. Every test goes through parse, which streams the text into deserialize2 and then reads
 * getResult.
 */
package com.evnotra.xji.ncamera.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evnotra.xji.ncamera.webdav.response.MultiStatus;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDeserializerTest {

	private static Object parse(String xml) {
		XmlDeserializer deserializer = new XmlDeserializer();
		// The bean is not taken from this call; it is read afterwards through getResult on the
		// same deserializer.
		deserializer.deserialize2(new ByteArrayInputStream(xml.getBytes()), MultiStatus.class);
		return deserializer.getResult();
	}

	@Test
	public void aFolderListingBecomesItsBeans() {
		// The unknown element and the deep element inside it are ignored. The subfoldercnt before
		// the unknown element and the second propstat after it are still read.
		MultiStatus status = (MultiStatus) parse("<multistatus>"
				+ "<propstat><href>/Photos/</href><prop><resourcetype>collection</resourcetype>"
				+ "<subfoldercnt>2</subfoldercnt><unknown><deep>x</deep></unknown></prop></propstat>"
				+ "<propstat><href>/Photos/2026/</href><prop><resourcetype>collection</resourcetype></prop></propstat>"
				+ "</multistatus>");
		assertEquals(2, status.getPropstat().size());
		assertEquals("/Photos/", status.getPropstat().get(0).getHref());
		// The folder count stays a string, "2", because the bean holds text values.
		assertEquals("2", status.getPropstat().get(0).getProp().getSubfoldercnt());
		assertEquals("/Photos/2026/", status.getPropstat().get(1).getHref());
		assertEquals("collection", status.getPropstat().get(1).getProp().getResourcetype());
	}

	@Test
	public void anUnknownElementHoldingOneOfItsOwnNameIsSkippedWhole() throws Exception {
		// A one-slot array lets the lambda hand its result back to the test thread.
		final Object[] result = new Object[1];
		// on its own thread, as a skip that runs past the document's end never returns
		Thread parser = new Thread(() -> result[0] = parse("<multistatus>"
				+ "<propstat><href>/Photos/</href><prop><unknown><deep/><unknown>x</unknown></unknown>"
				+ "<resourcetype>collection</resourcetype></prop></propstat>"
				+ "<propstat><href>/Photos/2026/</href></propstat>"
				+ "</multistatus>"));
		// A daemon thread does not keep the JVM alive if the parse never ends. join waits at most
		// 10 seconds, and a result still missing by then makes the checks below fail.
		parser.setDaemon(true);
		parser.start();
		parser.join(10000);
		MultiStatus status = (MultiStatus) result[0];
		// The inner unknown element must not end the skip early. If it did, resourcetype or the
		// second propstat would be lost.
		assertEquals(2, status.getPropstat().size());
		assertEquals("collection", status.getPropstat().get(0).getProp().getResourcetype());
		assertEquals("/Photos/2026/", status.getPropstat().get(1).getHref());
	}

	@Test
	public void aBrokenResponseGivesNoResult() {
		// Text that is not XML leaves getResult null and does not throw.
		assertNull(parse("no xml here"));
	}
}
