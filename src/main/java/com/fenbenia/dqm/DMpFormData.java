/*
 * Splits a multipart/form-data POST body, held whole in memory, into named parts that each point
 * at a byte range of that shared array. The constructor records the offset after every boundary
 * line in posList. It then has initFormDataEntry parse each part header up to its blank line, and
 * ends each part's data just before the next boundary line or the closing delimiter. Parts sharing
 * a name are kept in arrival order in formDataEntryMap, and FormDataEntry reads, decodes or saves
 * its range.
 */
package com.fenbenia.dqm;

import com.fenbenia.compile.directives.IncludeDirectivesFlag;
import com.fenbenia.systemfile.WebSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// HTTP有一种POST方法，可以提交multipart/form-data的表单编码，
// 俗称“上传文件”的就是这样提交的，
// 此时的表单不再是一个键/值对的序列，而是多个控件按顺序提交，其数据为二进制。
public class DMpFormData
{

	/**
	 * 调用入口 编码需要统一，提交的文件要全部装入内存中，所以有大内存占用的情况
	 * 
	 * @param iboundary
	 *            表单的boundary类型
	 * @param postContent
	 *            POST中的全部信息
	 * @param if_http_file
	 *            当前请求脚本的正在操作的物理路径文件，主要为得到在此路径相对时的保存文件路径用
	 * @throws IOException
	 */
	public DMpFormData(String iboundary, byte[] postContent, File if_http_file) throws IOException
	{

		// Encoding the boundary with the data encoding lets it be matched byte for byte. The scan
		// below starts at 1 so formData[i - 1] exists, and it stores the index after each boundary
		// line's LF.
		byteBoundary = iboundary.getBytes(WebSystem.getDataEnc());
		formData = postContent;
		f_http_file = if_http_file;
		// 找到全部的boundary到ArrayList中
		for (int i = 1; i < formData.length; i++)
		{
			// 结束符是\r\n
			if (formData[i] == '\n' && formData[i - 1] == '\r')
				if (isBoundary(i - 1))
					posList.add(i + 1);
		}
		// 根据文件分隔段构造FormDataEntry
		tempInt = posList.size() - 1;
		FormDataEntry tempFormDataEntry;
		// tempInt is the last recorded boundary's index, or -1 when none was found, so this loop
		// covers every part but the last.
		for (int i = 0; i < tempInt; i++)
		{
			// Every part except the last ends before the next recorded boundary line, at that
			// line's start minus the boundary length minus 5. This drops the CRLF after the
			// boundary, the boundary bytes and the CRLF before them. Example: next part at 100
			// with a 10-byte boundary gives CRLF at 98-99, boundary 88-97, CRLF 86-87, so the last
			// data byte is 85.
			if ((tempFormDataEntry = initFormDataEntry(posList.get(i))) != null)
			{
				// Boundary结束标志前是\r\n
				tempFormDataEntry.setDataEndPos(posList.get(i + 1) - byteBoundary.length - 5);
				putToEntryMap(tempFormDataEntry.getName(), tempFormDataEntry);
			}
		}
		// 文件结尾处理
		if (tempInt >= 0 && (tempFormDataEntry = initFormDataEntry(posList.get(tempInt))) != null)
		{
			// The closing delimiter has two dashes before its CRLF, so the scan never records it
			// and the last part is bounded from the array end. Example: 200 bytes with a 10-byte
			// boundary gives CRLF 198-199, dashes 196-197, boundary 186-195, CRLF 184-185, so the
			// last data byte is 183.
			tempFormDataEntry.setDataEndPos(formData.length - byteBoundary.length - 7);
			putToEntryMap(tempFormDataEntry.getName(), tempFormDataEntry);
		}
	}

	private int tempInt;

	// 将读到的FormDataEntry按名称放置到formDataEntryMap中
	private void putToEntryMap(String entryName, FormDataEntry formDataEntry)
	{
		// Each duplicate name grows the array by one copy, keeping submission order.
		FormDataEntry[] tempFDEs = formDataEntryMap.get(entryName);
		if (tempFDEs == null)
		{
			formDataEntryMap.put(entryName, new FormDataEntry[] { formDataEntry });
		}
		else
		{
			FormDataEntry[] reFDEs = new FormDataEntry[tempFDEs.length + 1];
			System.arraycopy(tempFDEs, 0, reFDEs, 0, tempFDEs.length);
			reFDEs[tempFDEs.length] = formDataEntry;
			formDataEntryMap.put(entryName, reFDEs);
		}

	}

	// 请求发送的boundary对应的字节数组
	private byte[] byteBoundary;

	// 检查当前位置之前的byteBoundary.length个字节是否是boundary
	private boolean isBoundary(int pos)
	{
		// pos is the CR's index, and the boundary must fill the bytes right before it. A position
		// too near the array start never matches.
		int startPos = pos - byteBoundary.length;
		if (startPos < 0)
			return false;
		for (int i = 0; i < byteBoundary.length; i++)
		{
			if (formData[startPos + i] != byteBoundary[i])
				return false;
		}
		return true;
	}

	// 根据一个分割段的起始位置构造一个FormDataEntry
	private FormDataEntry initFormDataEntry(int nowPos) throws UnsupportedEncodingException
	{
		// 段头的结束处，要找到连续存在的四个字符"\r\n\r\n"
		for (int i = nowPos + 3; i < formData.length; i++)
		{
			// Without a CRLFCRLF after the part start, the part yields null and is skipped.
			if (formData[i - 3] == '\r' && formData[i - 2] == '\n' && formData[i - 1] == '\r' && formData[i] == '\n')
			{
				// 段头
				fdeCtList.clear();

				// Header bytes exclude the CRLFCRLF. Example: nowPos 50 with the final LF at 120
				// copies 67 bytes, indexes 50 to 116.
				byte[] ctBytes = new byte[i - nowPos - 3];
				System.arraycopy(formData, nowPos, ctBytes, 0, ctBytes.length);

				// 分行压入中间变量List
				int lastFoundNo = 0;
				// Splits the header at each ';' and each CRLF, dropping the separators. fdeCtList
				// is reused across calls, which is why it is cleared first.
				for (int j = 1; j < ctBytes.length; j++)
				{
					if (ctBytes[j] == ';')
					{
						byte[] tempBytes = new byte[j - lastFoundNo];
						System.arraycopy(ctBytes, lastFoundNo, tempBytes, 0, tempBytes.length);
						fdeCtList.add(tempBytes);
						lastFoundNo = j + 1;
					}

					if (ctBytes[j] == '\n' && ctBytes[j - 1] == '\r')
					{
						byte[] tempBytes = new byte[j - lastFoundNo - 1];
						System.arraycopy(ctBytes, lastFoundNo, tempBytes, 0, tempBytes.length);
						fdeCtList.add(tempBytes);
						lastFoundNo = j + 1;
					}
				}
				if (ctBytes.length > lastFoundNo)
				{
					// 最后一段
					byte[] tempBytes = new byte[ctBytes.length - lastFoundNo];
					System.arraycopy(ctBytes, lastFoundNo, tempBytes, 0, tempBytes.length);
					fdeCtList.add(tempBytes);
				}

				// 初始化FormDataEntry
				String tempLine = null;
				String contentDisposition = null;
				String name = null;
				String contentType = null;
				byte[] absolutePath = null;

				byte[] tempBytes = null;
				// Pieces are decoded, trimmed and matched case-insensitively by prefix. Unknown
				// pieces are ignored, and a later match overwrites an earlier one.
				for (int i1 = 0; i1 < fdeCtList.size(); i1++)
				{
					tempBytes = fdeCtList.get(i1);
					tempLine = (new String(tempBytes, WebSystem.getDataEnc())).trim();
					if (tempLine.toLowerCase().startsWith("content-disposition:"))
					{
						contentDisposition = tempLine.substring("content-disposition:".length()).trim();
						continue;
					}
					if (tempLine.toLowerCase().startsWith("name="))
					{
						name = tempLine.substring("name=".length()).trim();
						if (name.length() < 2)
						{
							name = null;
							continue;
						}
						// Strips the surrounding quotes, so name="user" gives user. Values under
						// two characters leave the name null.
						name = name.substring(1, name.length() - 1);
						continue;
					}
					if (tempLine.toLowerCase().startsWith("filename="))
					{
						int f = -1;
						int l = -1;
						// The file name is taken undecoded from the raw bytes between the first
						// quote after the prefix length and the last quote, so callers choose its
						// encoding later.
						for (int ck = "filename=".length(); ck < tempBytes.length; ck++)
						{
							if (tempBytes[ck] == '\"')
							{
								f = ck;
								break;
							}
						}
						for (int ck = tempBytes.length - 1; ck > "filename=".length(); ck--)
						{
							if (tempBytes[ck] == '\"')
							{
								l = ck;
								break;
							}
						}
						// Missing or empty quotes give an empty array rather than null, so the
						// part still counts as a file.
						if (l - f > 1)
						{
							absolutePath = new byte[l - f - 1];
							System.arraycopy(tempBytes, f + 1, absolutePath, 0, absolutePath.length);
						}
						else
						{
							absolutePath = new byte[0];
						}
						continue;

					}
					if (tempLine.toLowerCase().startsWith("content-type:"))
					{
						contentType = tempLine.substring("content-type:".length()).trim();
						continue;
					}
				}
				// 没有name的段不处理
				if (name == null)
					return null;

				// Data starts right after the blank line's LF, and the caller sets its end.
				return new FormDataEntry(contentDisposition, name, absolutePath, contentType, i + 1);

			}
		}
		return null;
	}

	// 从initFormDataEntry解析时使用的中间变量，用于临时存储段头
	private ArrayList<byte[]> fdeCtList = new ArrayList<byte[]>();

	// 当前请求脚本的正在操作的物理文件,主要为得到在此路径相对时的保存文件路径用
	private File f_http_file;

	// 每个boundary行之后的起始位置
	private ArrayList<Integer> posList = new ArrayList<Integer>();

	// 取得文件总长度
	int getContentLength()
	{
		return formData.length;
	}

	// formData 内容
	private byte[] formData;

	// 表单的数据
	Map<String, FormDataEntry[]> formDataEntryMap = new HashMap<String, FormDataEntry[]>();

	public class FormDataEntry
	{
		public String getValue(String enc) throws UnsupportedEncodingException
		{
			// Decodes the inclusive range. An empty part, whose end is start - 1, gives an empty
			// string.
			return new String(formData, dataStartPos, dataEndPos - dataStartPos + 1, enc);
		}

		public String getValue() throws UnsupportedEncodingException
		{
			return getValue(WebSystem.getDataEnc());
		}

		public int getContentSize()
		{
			return dataEndPos - dataStartPos + 1;
		}

		private String contentDisposition;

		private String name;

		private String contentType;

		private byte[] absolutePath;

		private int dataStartPos;

		private int dataEndPos;

		private int nowPos;

		// 逐字节读取，读到结束时返回-1
		public int read()
		{
			// Masking to 0-255 keeps data bytes distinct from the -1 end marker. nowPos is kept
			// per entry, so parts are read independently.
			if (nowPos > dataEndPos)
				return -1;
			return 0xff & formData[nowPos++];
		}

		// 回到开始读处
		public void resetRead()
		{
			nowPos = dataStartPos;
		}

		public void saveToFile(String fileName, boolean append) throws IOException
		{
			FileOutputStream fout = null;
			try
			{
				// 如果是相对磁盘路径
				if (IncludeDirectivesFlag.isRelativeAddress(fileName))
				{
					// A relative name resolves against the directory of the requesting script's
					// file.
					fout = new FileOutputStream(f_http_file.getParent() + File.separatorChar + fileName, append);
				}
				else
				{
					fout = new FileOutputStream(fileName, append);
				}
				fout.write(formData, dataStartPos, dataEndPos - dataStartPos + 1);
			}
			catch (FileNotFoundException ex)
			{
				// Open failures are rethrown with a localized message, and finally closes the
				// stream either way.
				throw new FileNotFoundException("saveToFile " + WebSystem.getLg().getE_D_DMpFormData(0));
			}
			finally
			{
				if (fout != null)
					fout.close();
			}
		}

		public boolean saveToFile(File file, boolean overWrite, boolean append)
		{

			try
			{

				// Without overWrite, an existing file is kept and false is returned. IO failures
				// also give false.
				if (overWrite == false && file.exists())
					return false;

				try (FileOutputStream fout = new FileOutputStream(file, append))
				{
					fout.write(formData, dataStartPos, dataEndPos - dataStartPos + 1);
				}

			}
			catch (IOException ex)
			{
				return false;
			}

			return true;
		}

		public String getContentDisposition()
		{
			return contentDisposition;
		}

		public String getName()
		{
			return name;
		}

		public boolean isFile()
		{
			if (absolutePath != null)
				return true;
			else
				return false;
		}

		public String getAbsolutePath(String enc) throws UnsupportedEncodingException
		{
			if (absolutePath == null)
				return null;
			else
				return new String(absolutePath, enc);
		}

		public String getAbsolutePath() throws UnsupportedEncodingException
		{
			return getAbsolutePath(WebSystem.getDataEnc());
		}

		public String getFileName(String enc) throws UnsupportedEncodingException
		{
			if (absolutePath == null)
				return null;
			String fileName = new String(absolutePath, enc).replace('\\', '/');
			tempInt = fileName.lastIndexOf("/");
			if (tempInt >= 0)
				fileName = fileName.substring(tempInt + 1);
			return fileName;
		}

		public String getFileName() throws UnsupportedEncodingException
		{
			return getFileName(WebSystem.getDataEnc());
		}

		public String getFileExtName(String enc) throws UnsupportedEncodingException
		{
			String fileName = getFileName(enc);
			if (fileName == null)
				return null;
			tempInt = fileName.lastIndexOf(".");
			// The extension keeps its dot, so a.tar.gz gives .gz. No dot, or a dot only at index 0
			// as in .profile, gives an empty string.
			if (tempInt <= 0)
				return "";
			return fileName.substring(tempInt);

		}

		public String getFileExtName() throws UnsupportedEncodingException
		{
			return getFileExtName(WebSystem.getDataEnc());
		}

		public String getContentType()
		{
			return contentType;
		}

		private FormDataEntry(String icontentDisposition, String iname, byte[] iabsolutePath, String icontentType, int idataStartPos)
		{
			contentDisposition = icontentDisposition;
			name = iname;
			absolutePath = iabsolutePath;
			contentType = icontentType;
			dataStartPos = idataStartPos;
			nowPos = dataStartPos;
		}

		// 设置结束点
		private void setDataEndPos(int endPos)
		{
			// An end before the start, as for an empty part, is clamped to start - 1 so the size
			// comes out 0, not negative.
			if (endPos < dataStartPos)
			{
				dataEndPos = dataStartPos - 1;
			}
			else
			{
				dataEndPos = endPos;
			}
		}
	}
}
