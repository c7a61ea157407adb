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
			byte[] b = new byte[1024];
			// Reads to the end of the resource, then decodes it as UTF-8: inside an archive,
			// available() and a single read may give less than the whole.
			for (int n; (n = in.read(b)) != -1; ) {
				bytes.write(b, 0, n);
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
		Vector ttt=new Vector();
		String[] strs=null;
		
		int t0=0;
		int t1=srcstr.indexOf(seperator);
		
		while (t1<srcstr.length() && t1!=-1){
			ttt.addElement(srcstr.substring(t0,t1));
			t0=t1+seperator.length();
			t1=srcstr.indexOf(seperator,t1+seperator.length());
		}
		
		if (t0==0){
			strs=new String[1];
			strs[0]=srcstr;
		} else {
			ttt.addElement(srcstr.substring(t0,srcstr.length()));
			strs=new String[ttt.size()];
			for (int i1=0;i1<ttt.size();i1++){
				strs[i1]=(String) ttt.elementAt(i1);
			}
		}
		return strs;
	}
}
