package com.solsazo.speedreadingcoach.engine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Extracts an EPUB into a directory and writes the text of its XHTML items as one plain-text file.
 */
public class EpubTextConverter {
	
	/**
	 * Returns true only when the text file was written; a parse or read failure, or a package path
	 * outside outdir, gives false, and extracted files stay in outdir.
	 */
	public static boolean convertEpubToText(String epubfile,String txtfile, String outdir){
		String containerfile=outdir+"/META-INF/container.xml";

		// extract epub
		unzipEpub(epubfile,outdir);
		try {


			String plaintxt="";

			// open container.xml
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// keep the parser from loading external entities and DTDs
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder dBuilder=dbFactory.newDocumentBuilder();
			Document doc=dBuilder.parse(new File(containerfile));


			// .opf file to parse
			doc.getDocumentElement().normalize();

			// The first rootfile element names the package file relative to outdir; a missing
			// element or attribute throws and ends in false.
			String opffilename=doc.getElementsByTagName("rootfile").item(0).getAttributes().getNamedItem("full-path").getNodeValue();
			File opffile=new File(outdir+"/"+opffilename);
			File basedir=new File(outdir);
			// The package path comes from inside the archive, so it must resolve under outdir
			// before it is parsed.
			if(!isInsideDirectory(basedir,opffile)){
				return false;
			}

			// Item hrefs are resolved against the package file's own directory, not outdir.
			String opfdirectory=opffile.getParentFile().getAbsolutePath();				

			Document opfdoc=dBuilder.parse(opffile);
			opfdoc.getDocumentElement().normalize();
			NodeList nl=opfdoc.getElementsByTagName("item");
			String filehref;
			// Items are read in the document order of item elements; one lacking href or
			// media-type throws and the whole conversion returns false.
			for (int i=0; i<nl.getLength();i++){
				NamedNodeMap attributes=nl.item(i).getAttributes();
				filehref=attributes.getNamedItem("href").getNodeValue();
				String media_type=attributes.getNamedItem("media-type").getNodeValue();
				if(media_type.equals("application/xhtml+xml")){
					// An item that resolves outside outdir is skipped rather than failing the
					// book.
					if(!isInsideDirectory(basedir,new File(opfdirectory,filehref))){
						continue;
					}
					String htmltxt=readFileText(filehref,opfdirectory,Charset.defaultCharset());
					String text=HtmlTextUtils.htmlToText(htmltxt);
					// Item texts are joined with no separator between them.
					plaintxt=plaintxt+text;
				}


			}
			
			return writeTextFile(txtfile,plaintxt);

		}
		catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	
	private static void unzipEpub(String src, String dst){
		byte[] buffer= new byte[1024];
		try{
			//create output directory
			File folder= new File(dst);
			// mkdir creates only the last level, so the parent of dst must already exist.
			if(!folder.exists()){
				folder.mkdir();
			}
			ZipInputStream zis=new ZipInputStream(new FileInputStream(src));
			ZipEntry ze=zis.getNextEntry();
			while(ze!=null){
				String filename=ze.getName();
				File newfile= new File(dst+ File.separator+filename);
				// skip entries that would land outside the output directory
				if(!newfile.getCanonicalPath().startsWith(folder.getCanonicalPath()+File.separator)){
					ze=zis.getNextEntry();
					continue;
				}
				// Parents are created for every entry because a file entry may come before, or
				// without, its directory entry.
				new File(newfile.getParent()).mkdirs();
				if(!ze.isDirectory()){
					FileOutputStream fos= new FileOutputStream(newfile);
					int len;
					while((len=zis.read(buffer))>0){
						fos.write(buffer,0,len);
					}
					fos.close();
				}
				else{
					// Deleting first clears a plain file at that path so mkdir can succeed; an
					// existing directory is kept.
					newfile.delete();
					newfile.mkdir();
				}
				ze=zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();

		}   catch(IOException ex){
			// Errors are only printed; the caller then fails when container.xml cannot be parsed.
			ex.printStackTrace();
		}   

	}
	
	
	/**
	 * The trailing separator stops a sibling such as "/cache2" from matching "/cache"; canonical
	 * paths resolve ".." and symbolic links.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base=dir.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base=base+File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	private static String readFileText(String href, String dir, Charset charset) throws IOException {
		    // compute path and read html page
			File file=new File(dir,href);		    

		   	FileInputStream fis=new FileInputStream(file);
		    byte[] buffer =new byte[(int) file.length()];
		    fis.read(buffer);
		    fis.close();
		    return new String(buffer,"UTF-8");
	}
	
	/**
	 * Returns false if opening or writing fails; a failure while closing is ignored and still
	 * returns true.
	 */
	private static boolean writeTextFile(String path, String text){
		BufferedWriter writer=null;
		try{
			writer=new BufferedWriter(new FileWriter(path));
			writer.write(text);
		}
		catch(IOException e){
			return false;
		}
		finally{
			try{
				if(writer !=null)
					writer.close();
			}
			catch(IOException e){}
		}
		return true;
	}


}
