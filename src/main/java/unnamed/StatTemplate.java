/*
 * Plain record of id, type, capacity and rate. The one-argument constructor fills presets for id 1
 * (type 1, capacity 30, rate 10) and id 2 (capacity 40, otherwise the same). Any other id leaves
 * type, capacity and rate at zero. The four-argument constructor sets all fields directly.
 */
package unnamed;

public final class StatTemplate
{

    public StatTemplate()
    {
    }

    public StatTemplate(int i)
    {
        id = i;
        applyTemplate();
    }

    private void applyTemplate()
    {
        switch(id)
        {
        default:
            break;

        case 1:
            type = 1;
            capacity = 30;
            rate = 10;
            break;

        case 2:
            type = 1;
            capacity = 40;
            rate = 10;
            break;
        }
    }

    public StatTemplate(int i, int j, int k, int l)
    {
        assign(i, j, k, l);
    }

    private void assign(int i, int j, int k, int l)
    {
        id = i;
        type = j;
        capacity = k;
        rate = l;
    }

    public int id;
    public int type;
    public int capacity;
    public int rate;
}
