package app.secure;

public class DeviceRecord
{
    private String label;
    private String address;
    private final HttpClient.HttpMethod kind;

    public DeviceRecord(String label, String address, HttpClient.HttpMethod kind)
    {
        this.label = label;
        this.address = address;
        this.kind = kind;
    }

    public HttpClient.HttpMethod getKind()
    {
        return kind;
    }

    public String getAddress()
    {
        return address;
    }

    public String getLabel()
    {
        return label;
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

        DeviceRecord other = (DeviceRecord) o;

        if (label != null ? !label.equals(other.label) : other.label != null)
        {
            return false;
        }
        if (kind != other.kind)
        {
            return false;
        }
        return address != null ? address.equals(other.address) : other.address == null;
    }

    @Override
    public int hashCode()
    {
        int result = label != null ? label.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        return result;
    }
}
