package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceText {
    public static ResourceText instance = new ResourceText();
    
    /**
     * 从本地读取UTF-8编码的文本
     * @param path
     * @return 文本内容，出错时为null
     */
    public String readText(String path) {
		// 得到该文件的输入流
		InputStream in = null;
		String str = null;
		
		// Any failure, including a missing resource (getResourceAsStream gives null), is caught
		// and null is returned.
		try {	
			// 输入流
			in = getClass().getResourceAsStream(path);
			// 使用classes相对路径
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads to the end of the resource, then decodes it as UTF-8: inside an archive,
			// available() and a single read may give less than the whole.
			for (int count; (count = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			str = new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
            String err = "读取本地UTF－8编码的文本出错:" + e.toString();
            err = "读取路径:" + path;
            str = null;
		} finally {
	        in = null;
		}
		return str;
	}
    
    /**
     * 分隔方法
     * @param srcstr
     * @param seperator
     * @return
     */
	public static String[] split(String srcstr,String seperator) {
		// Empty pieces are kept; with no separator the input alone is returned. Example:
		// split("a|b||c","|") gives {"a","b","","c"}.
		int offset=0;
		Vector pieces=new Vector();
		String[] strs=null;
		
		int start=0;
		int end=srcstr.indexOf(seperator);
		
		while (end<srcstr.length() && end!=-1){
			pieces.addElement(srcstr.substring(start,end));
			start=end+seperator.length();
			end=srcstr.indexOf(seperator,end+seperator.length());
		}
		
		if (start==0){
			strs=new String[1];
			strs[0]=srcstr;
		} else {
			pieces.addElement(srcstr.substring(start,srcstr.length()));
			strs=new String[pieces.size()];
			for (int i=0;i<pieces.size();i++){
				strs[i]=(String) pieces.elementAt(i);
			}
		}
		return strs;
	}
}
