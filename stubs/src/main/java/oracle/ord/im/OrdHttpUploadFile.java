// Stand-in for the vendor's uploaded file (oracle.ord.im.OrdHttpUploadFile): one file part of a
// multipart/form-data request, as the servlet container parsed it.
package oracle.ord.im;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.Part;

public class OrdHttpUploadFile
{
    private final Part part;

    OrdHttpUploadFile(Part part)
    {
        this.part = part;
    }

    public InputStream getInputStream() throws IOException
    {
        return part.getInputStream();
    }

    /** The content type the browser sent for the file. */
    public String getMimeType()
    {
        return part.getContentType();
    }

    public int getContentLength()
    {
        return (int)part.getSize();
    }

    /** The file name without the client's directory path. */
    public String getSimpleFileName()
    {
        String name = part.getSubmittedFileName();
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }
}
