/*
 * Describes an HTTP request by its URL, body and method, and treats two requests as equal when all
 * three of those values match.
 */
package app.secure;

public class PendingRequest
{
    private String url;
    private String body;
    private final HttpClient.HttpMethod method;

    public PendingRequest(String url, String body, HttpClient.HttpMethod method)
    {
        this.url = url;
        this.body = body;
        this.method = method;
    }

    public HttpClient.HttpMethod getMethod()
    {
        return method;
    }

    public String getBody()
    {
        return body;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PendingRequest other = (PendingRequest) o;

        // A null URL or body matches only another null, while the method is compared by reference.
        if (url != null ? !url.equals(other.url) : other.url != null)
        {
            return false;
        }
        if (method != other.method)
        {
            return false;
        }
        return body != null ? body.equals(other.body) : other.body == null;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, with a null counting as 0, so equal
        // requests get equal hashes.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (method != null ? method.hashCode() : 0);
        return result;
    }
}
