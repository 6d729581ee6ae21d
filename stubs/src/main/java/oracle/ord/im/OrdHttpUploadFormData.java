// Stand-in for the vendor's multipart upload parser (oracle.ord.im.OrdHttpUploadFormData): the
// fields and files of a multipart/form-data request, through the servlet container's own
// multipart parsing (Servlet 3 parts; the servlet needs a <multipart-config> in web.xml).
package oracle.ord.im;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class OrdHttpUploadFormData
{
    private final HttpServletRequest request;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, OrdHttpUploadFile> files = new LinkedHashMap<>();

    public OrdHttpUploadFormData(HttpServletRequest request)
    {
        this.request = request;
    }

    /**
     * Reads the request's parts: those with a file name are files, the others fields.
     *
     * @throws IOException if the request is not multipart/form-data or cannot be read
     */
    public void parseFormData() throws IOException
    {
        Charset cs = request.getCharacterEncoding() == null
            ? StandardCharsets.UTF_8 : Charset.forName(request.getCharacterEncoding());
        try
        {
            for (Part part : request.getParts())
            {
                if (part.getSubmittedFileName() != null)
                    files.putIfAbsent(part.getName(), new OrdHttpUploadFile(part));
                else
                    try (InputStream in = part.getInputStream())
                    {
                        params.putIfAbsent(part.getName(), new String(in.readAllBytes(), cs));
                    }
            }
        }
        catch (ServletException | IllegalStateException e)
        {
            throw new IOException("Cannot parse multipart form data: " + e.getMessage(), e);
        }
    }

    /** The first value of a form field, or null. */
    public String getParameter(String name)
    {
        return params.get(name);
    }

    /** The names of the file fields, in the order sent. */
    public Enumeration getFileParameterNames()
    {
        return Collections.enumeration(files.keySet());
    }

    /** The file sent under a field name, or null. */
    public OrdHttpUploadFile getFileParameter(String name)
    {
        return files.get(name);
    }
}
