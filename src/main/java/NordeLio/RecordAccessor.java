/*
 * Exposes typed getters and setters over the numbered fields of a RecordBase, with each property
 * bound to a fixed field index: name 0, created time 1, active 2, status 3, kind 4, payload 5,
 * extra 6, size 9 and modified 10. The has methods report whether a field is present, which lets a
 * caller tell an unset field apart from a value.
 */
package NordeLio;

/**
 * Provides typed access to the fields of a record.
 */
class RecordAccessor extends RecordBase {

        /**
         * Instantiates a new record accessor.
         */
        public RecordAccessor()
        {
                // Every new accessor starts with object id 18, in fixed-width encoding, and flags
                // 192.
                setObjectId(fromFixedLong(18L));
                setFlags(192);
        }

        /**
         * Gets the name.
         *
         * @return the name
         */
        public String getName()
        {
                return toText(getField(0), null);
        }

        public long getCreatedTime()
        {
                return toLong(getField(1), 0L);
        }

        public boolean isActive()
        {
            return toBoolean(getField(2), false);
        }

        public int getStatus()
        {
                // Status and kind are converted without a default value, unlike name, created
                // time, active, size and modified; check hasStatus or hasKind when absence
                // matters.
                return toInt(getField(3));
        }

        public int getKind()
        {
                return toInt(getField(4));
        }

    public long getSize() {
        return toLong(getField(9), 0L);
    }

        public long getModified()
        {
                // Field 10 is read and written with the fixed-width conversions, unlike the plain
                // long fields 1 and 9.
                return toFixedLong(getField(10), 0L);
        }

        public boolean hasStatus()
        {
                return hasField(3);
        }

        public boolean hasKind()
        {
                return hasField(4);
        }

    public boolean hasPayload() {
        return hasField(5);
    }

        public boolean hasSize() {
                return hasField(9);
        }

        /**
         * Checks for modified.
         *
         * @return <code>true</code> if the message contains the modified date
         */
        public boolean hasModified() {
                return hasField(10);
        }

        public void setName(String n)
        {
                setField(fromString(n), 0);
        }

        public void setCreatedTime(long n)
        {
                setField(fromLong(n), 1);
        }

        public void setActive(boolean b)
        {
                setField(fromBoolean(b), 2);
        }

        public void setStatus(int n)
        {
                setField(fromInt(n), 3);
        }

        public void setKind(int n)
        {
                setField(fromInt(n), 4);
        }

    public void setPayload(PayloadValue value) {
        setField(value, 5);
    }

    public void setExtra(ExtraValue value) {
        setField(value, 6);
    }
    
    
        /**
         * Sets the size.
         *
         * @param l the size
         */
        public void setSize(long l)
        {
            setField(fromLong(l), 9);
        }

        /**
         * Sets the modified date.
         *
         * @param m the timestamp
         */
        public void setModified(long m)
        {
            setField(fromFixedLong(m), 10);
        }
}
